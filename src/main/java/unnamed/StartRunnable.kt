/*
 * Starts a game from the menu. A fresh run fills a new slot from the hero choice and the switches,
 * while back reopens the last played slot.
 */
package unnamed

import android.content.Context
import android.widget.Switch
import android.widget.TextView
import com.dorrira.faultzone.MainActivity
import com.dorrira.faultzone.R

/** Unless back, writes a new save in the first free slot; then opens the game for SaveNumEnd */
class StartRunnable(private val main: MainActivity, private val back: Boolean) : Runnable {
    override fun run() {
        val prefs = main.savePrefs
        if (!back) {
            // The lowest free slot wins: with 0 deleted and 1 saved, the save goes to 0. first
            // throws when no slot is free, and askStart asks to start only while one is.
            val slot = (0..2).first { !prefs.contains("SaveNum_$it") }
            val woman = main.findViewById<TextView>(R.id.TextViewWoman)!!
            // The bracketed text marks the choice; when Woman is not bracketed, Man is taken.
            val hero = heroName(if (woman.text.startsWith("[")) woman else main.findViewById(R.id.TextViewMan)!!)
            val save = main.getSharedPreferences("Save_$slot", Context.MODE_PRIVATE).edit()
            SWITCH_IDS.forEachIndexed { i, id -> save.putBoolean("SaveComplexity$i", main.findViewById<Switch>(id)!!.isChecked) }
            // A game begun from the mod pack screen keeps using the mod pack
            save.putBoolean("ModPack", prefs.getBoolean("ModPackGame", false)).apply()
            // SaveNumEnd points at the new slot before openGame reads it below.
            prefs.edit().putString("SaveNum_$slot", hero).putString("SaveNumDataStart_$slot", today()).putInt("SaveNumEnd", slot).apply()
        }
        openGame(main, prefs.getInt("SaveNumEnd", 0))
    }
}
