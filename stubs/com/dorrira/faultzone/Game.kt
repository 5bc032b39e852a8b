// Stand-in for the game itself, which lies outside this project.
package com.dorrira.faultzone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shows the slot that it was opened with and hands back to the menu with the extra End (the run
 * is over), Review (ask for a rating) or Game (leave the app). Back returns to the loading screen.
 */
class Game : Activity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val slot = intent.getIntExtra("Slot", 0)
        val save = getSharedPreferences("Save_$slot", MODE_PRIVATE)
        val name = getSharedPreferences("Save", MODE_PRIVATE).getString("SaveNum_$slot", "")
        val modPack = if (intent.getBooleanExtra("ModPack", false)) "\n" + getString(R.string.mod_pack) else ""
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(this).apply { text = "$name: ${save.getInt("TimeDay", 1)}${getString(R.string.day)} (${save.getInt("PosHero", 0)}${getString(R.string.km)}), ${getString(R.string.load_desc_hp)} ${save.getInt("Health", 100)}$modPack" })
        for (extra in listOf("End", "Review", "Game")) layout.addView(Button(this).apply {
            text = extra
            setOnClickListener { startActivity(Intent(this@Game, MainActivity::class.java).putExtra(extra, true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) }
        })
        setContentView(layout)
    }
}
