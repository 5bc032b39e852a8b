/*
 * Handles the rest of the menu's taps by index: screen changes, slot loading, the story pages, the
 * mod pack editor and its mail, the console and the reset. State lives in MainActivity
 * (storyIndex, limitCount, the event field lists) and in two prefs files: savePrefs for the menu
 * and modPrefs for the pack. Dialogs go through showIngameDialog, and the tip given there decides
 * which answer the menu later acts on.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dorrira.faultzone.MainActivity
import com.dorrira.faultzone.R

/** The menu's other taps by index; design.md lists what each index does */
class MenuClickListener(private val main: MainActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val mod = main.modPrefs
        when (index) {
            0 -> {
                MainActivity.showIngameDialog(main, "${main.getString(R.string.ver)} ${main.textData.version}", main.getString(R.string.version_news))
                // Storing the shown version keeps the highlight off on later starts, as MenuTest
                // checks.
                main.savePrefs.edit().putString("VisibleVersion", main.textData.version).apply()
                (v as TextView).setTextColor(Color.WHITE)
            }
            1 -> main.showScreen(8)
            2, 3, 4 -> main.handleAction("Load_${index - 1}")
            5 -> MainActivity.showIngameDialog(main, main.getString(R.string.mod_pack), main.getString(R.string.mod_warning), "7")
            6 -> askStart(main, R.string.mod_start, true)
            7 -> {
                main.findViewById<View>(R.id.LLModPack)!!.visibility = View.GONE
                main.findViewById<View>(R.id.LLModPackSetting)!!.visibility = View.VISIBLE
                main.findViewById<EditText>(R.id.ETModPackGlobal)!!.setText(mod.getString("Global", ""))
                main.findViewById<EditText>(R.id.ETModPackOneStore)!!.setText(mod.getString("OneStory", ""))
            }
            8 -> {
                main.findViewById<View>(R.id.LLModPack)!!.visibility = View.GONE
                main.findViewById<View>(R.id.LLModPackEvent)!!.visibility = View.VISIBLE
                main.findViewById<EditText>(R.id.ETModPackEvent_0)!!.setText(mod.getString("Event", ""))
                // Adds one field for each stored Event_i, EventNum of them; with EventNum 0 only
                // ETModPackEvent_0 is filled.
                for (i in 0 until mod.getInt("EventNum", 0)) main.addEventField(mod.getString("Event_$i", "")!!)
            }
            9 -> {
                // Sorted entries print as key=value lines, so the mail body lists the pack in key
                // order.
                val pack = mod.all.toSortedMap().entries.joinToString("\n")
                main.startActivity(mailToStudio(R.string.mod_pack).putExtra(Intent.EXTRA_TEXT, pack))
                val back = main.getSharedPreferences("SaveModBack", Context.MODE_PRIVATE).edit().clear()
                // The backup keeps Ints as Ints; every other type, Booleans included, is stored as
                // its text.
                for ((key, value) in mod.all) if (value is Int) back.putInt(key, value) else back.putString(key, value.toString())
                back.apply()
                main.savePrefs.edit().putBoolean("ModPack", false).apply()
                v.visibility = View.GONE
            }
            10 -> main.addEventField("")
            11 -> main.startActivity(mailToStudio(R.string.app_name))
            12, 26, 27 -> main.handleAction("BackClick")
            // Tip "5" shows the code field, and Yes returns the typed text as IngameKode.
            13 -> MainActivity.showIngameDialog(main, main.getString(R.string.console), "", "5")
            14 -> MainActivity.showIngameDialog(main, main.getString(R.string.reset), main.getString(R.string.reset_ask), "8")
            15 -> { main.storyIndex++; main.findViewById<Button>(R.id.BtnBackStory)!!.visibility = View.VISIBLE; main.showScreen(4) }
            16 -> main.showScreen(4)
            17 -> main.showScreen(3)
            18 -> main.showScreen(0)
            19 -> main.showScreen(1)
            // Each tap adds one and shows the count after the app name; MenuTest taps it five
            // times before the console codes.
            20 -> { main.limitCount++; (v as TextView).text = "${main.getString(R.string.app_name)} ${main.limitCount}" }
            21 -> chooseHero(main, false)
            22 -> MainActivity.showIngameDialog(main, main.getString(R.string.about), main.getString(R.string.about_desk))
            23 -> { main.storyIndex = 0; main.showScreen(4) }
            // INVISIBLE, unlike GONE, keeps the back button's space, so the page layout stays put
            // at page 0.
            24 -> { main.storyIndex--; if (main.storyIndex == 0) main.findViewById<Button>(R.id.BtnBackStory)!!.visibility = View.INVISIBLE; main.showScreen(4) }
            // The story's last page is the one before its closing ""
            25 -> { main.storyIndex = main.textData.storyTexts[main.langIndex].size - 2; main.showScreen(1) }
            28 -> main.showScreen(0)
            29 -> main.handleAction("NoAds")
        }
    }

    /** An e-mail to the studio's address */
    private fun mailToStudio(subject: Int) = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + main.getString(R.string.mail))).putExtra(Intent.EXTRA_SUBJECT, main.getString(subject))
}
