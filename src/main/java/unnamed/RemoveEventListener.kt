/*
 * Deletes one mod pack event row on a tap and keeps both lists in step with the rows on screen.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorrira.faultzone.MainActivity
import com.dorrira.faultzone.R

/** Removes an event row and its two list entries; the rows after it are numbered anew */
class RemoveEventListener(private val label: TextView, private val main: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The label's tag holds its row number counted from 1, so tag "2" removes index 1.
        val index = (label.tag as String).toInt() - 1
        main.findViewById<LinearLayout>(R.id.LLModPackEvents)!!.removeView(label.parent as View)
        main.modEventLabels.removeAt(index)
        main.modEventFields.removeAt(index)
        // Removing row 2 of 4 turns rows 3 and 4 into 2 and 3.
        for (i in index until main.modEventLabels.size) main.modEventLabels[i].apply { text = main.getString(R.string.main_mod_name_event).replace("0", "${i + 1}"); tag = "${i + 1}" }
    }
}
