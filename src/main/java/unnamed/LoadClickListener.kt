/*
 * Opens a message dialog that describes one save slot when its name is tapped.
 */
package unnamed

import android.view.View
import android.widget.Switch
import com.dorrira.faultzone.MainActivity
import kotlin.jvm.internal.Ref.FloatRef

/** A save's details: its name, its progress and the difficulty options that are on */
class LoadClickListener(private val progress: FloatRef, private val main: MainActivity, private val flags: ArrayList<Boolean>, private val slot: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Lines come from the texts of the switches at the flagged positions: flags on at 0 and 3
        // give two lines. The FloatRef is read at tap time, for example 62.5.
        val options = flags.indices.filter { flags[it] }.joinToString("\n") { main.findViewById<Switch>(SWITCH_IDS[it])!!.text }
        MainActivity.showIngameDialog(main, main.savePrefs.getString("SaveNum_$slot", "")!!, "${progress.element}%\n$options")
    }
}
