/*
 * Explains any menu control with a message dialog on a long press.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.dorrira.faultzone.MainActivity
import com.dorrira.faultzone.R

/** A long press explains the control: its text is the title, the help array's entry for the index the message */
class MenuLongClickListener(private val index: Int, private val main: MainActivity) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        MainActivity.showIngameDialog(main, (v as TextView).text.toString(), main.resources.getStringArray(R.array.help)[index])
        // Returning true consumes the press, so no ordinary click follows it.
        return true
    }
}
