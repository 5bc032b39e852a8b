package com.dorrira.faultzone

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

/**
 * The menu's one dialog, its kind by IngameTip: "0" a message, "5" code entry, "6" the review
 * prompt, any other a yes/no question. Yes returns IngameYes, the code onActivityResult acts on:
 * the tip itself, but 6 (wipe all saves) for tip "8", as "6" is the review prompt.
 */
class Ingame : Activity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Another dialog is open already
        if (intent.getBooleanExtra("IngameDialogOn", false)) { finish(); return }
        // A missing tip falls back to "0", a plain message with OK only.
        val tip = intent.getStringExtra("IngameTip") ?: "0"
        setContentView(R.layout.ingame)
        title = intent.getStringExtra("IngameStrName")
        findViewById<TextView>(R.id.IngameText)!!.text = intent.getStringExtra("IngameStr")
        val code = findViewById<EditText>(R.id.IngameCode)!!
        val yes = findViewById<Button>(R.id.IngameYes)!!
        val no = findViewById<Button>(R.id.IngameNo)!!
        if (tip == "0" || tip == "5") { no.visibility = View.GONE; yes.setText(R.string.ok) }
        if (tip == "5") code.visibility = View.VISIBLE
        val prefs = getSharedPreferences("Save", MODE_PRIVATE)
        yes.setOnClickListener {
            // The review prompt's Yes sets no result, so the caller gets RESULT_CANCELED and acts
            // on nothing.
            if (tip == "6") { prefs.edit().putBoolean("Review", true).apply(); startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))) }
            else if (tip != "0") setResult(RESULT_OK, Intent().putExtra("IngameYes", if (tip == "8") 6 else tip.toInt()).apply { if (tip == "5") putExtra("IngameKode", code.text.toString()) })
            finish()
        }
        // No never sets a result. On the review prompt it also zeroes ReviewNum, so the count that
        // brings the prompt starts again.
        no.setOnClickListener { if (tip == "6") prefs.edit().putInt("ReviewNum", 0).apply(); finish() }
    }
}
