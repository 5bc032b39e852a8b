/*
 * Acts on the menu taps that ActionClickListener is bound to, each control with its own index. It
 * also holds the start question and the hero choice, which MenuClickListener calls too. Most
 * branches only write savePrefs, flip a view, or ask MainActivity to change screens or run a named
 * action. Slots are numbered 0 to 2 in prefs, each marked by a SaveNum_ key, but they are named 1
 * to 3 in Load_ actions.
 */
package unnamed

import android.content.Intent
import android.media.SoundPool
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.dorrira.faultzone.MainActivity
import com.dorrira.faultzone.R

/** The menu's taps by index; design.md lists what each index does */
@Suppress("DEPRECATION")
class ActionClickListener(private val main: MainActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val prefs = main.savePrefs
        when (index) {
            0 -> askStart(main, R.string.start, false)
            1 -> chooseHero(main, true)
            2 -> main.showScreen(8)
            3 -> main.finish()
            4 -> main.showScreen(6)
            // Load_ names count from 1: a SaveNumEnd of 0, the last played slot, gives Load_1.
            5 -> main.handleAction("Load_${prefs.getInt("SaveNumEnd", 0) + 1}")
            // A switch whose state changes calls its listener, so the progress label follows the
            // draw, as GameTest expects.
            6 -> for (id in SWITCH_IDS) main.findViewById<Switch>(id)!!.isChecked = main.randomInt(0, 2) == 1
            7, 8 -> {
                // The new instance reads Lang and opens settings, as DeleteAllGame restarts. Its onCreate
                // sets the locale only for a language other than the system's, so a switch back is set here
                val lang = if (index == 7) "en" else "ru"
                // apply updates the in-memory prefs at once, so the new instance already reads the
                // new Lang.
                prefs.edit().putString("Lang", lang).apply()
                MainActivity.setAppLocale(main, lang)
                main.finish(); main.startActivity(Intent(main, MainActivity::class.java).putExtra("Setting", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); main.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            9 -> {
                main.musicOn = !main.musicOn
                prefs.edit().putBoolean("Music", main.musicOn).apply()
                (v as Button).setText(if (main.musicOn) R.string.music_on else R.string.music_off)
                if (main.musicOn) main.musicPlayer.start() else main.musicPlayer.pause()
            }
            10 -> {
                main.soundOn = !main.soundOn
                prefs.edit().putBoolean("Sound", main.soundOn).apply()
                (v as Button).setText(if (main.soundOn) R.string.sound_on else R.string.sound_off)
                // soundIds[0] stays -1 while soundPool is not made
                if (main.soundOn && main.soundIds[0] == -1) { main.soundPool = SoundPool.Builder().setMaxStreams(5).build(); main.soundIds[0] = main.soundPool.load(main, R.raw.pda_sms, 1) }
            }
            // Index 11 to 13 ask to delete slots 0 to 2, titled with that slot's hero name. The
            // tip is index - 9, so index 12 asks with "3".
            11, 12, 13 -> MainActivity.showIngameDialog(main, main.getString(R.string.delete_ask), prefs.getString("SaveNum_${index - 11}", "")!!, "${index - 9}")
            14 -> main.showScreen(2)
            // Runs at once on the tap, with no dialog, and opens the last played slot.
            15 -> LoadRunnable(prefs.getInt("SaveNumEnd", 0), main).run()
            16, 17, 18 -> main.handleAction("Load_${index - 15}")
            19 -> main.startGame(true)
        }
    }
}

/** Asks before a new game, marked ModPackGame when begun from the mod pack; says so instead when all three slots hold saves */
fun askStart(main: MainActivity, title: Int, modPack: Boolean) {
    // Example: with slots 0 and 2 saved and 1 free, it still asks. With all three saved, the
    // message carries no tip, so no start follows.
    if ((0..2).all { main.savePrefs.contains("SaveNum_$it") }) MainActivity.showIngameDialog(main, main.getString(title), main.getString(R.string.slots_full))
    else { main.savePrefs.edit().putBoolean("ModPackGame", modPack).apply(); MainActivity.showIngameDialog(main, main.getString(R.string.start_ask), "", "1") }
}

/** The chosen hero's text is wrapped in "[ … ]", the other one's shown plain */
fun chooseHero(main: MainActivity, woman: Boolean) {
    val man = main.findViewById<TextView>(R.id.TextViewMan)!!
    val other = main.findViewById<TextView>(R.id.TextViewWoman)!!
    // Each text is stripped first, so repeated taps never nest brackets: "[ Man ]" becomes "Man"
    // and back again.
    man.text = if (woman) heroName(man) else "[ ${heroName(man)} ]"
    other.text = if (woman) "[ ${heroName(other)} ]" else heroName(other)
}

/** A hero's text without the brackets of the choice */
fun heroName(view: TextView) = view.text.toString().removePrefix("[ ").removeSuffix(" ]")
