/*
 * Works out the new save's difficulty percentage whenever any switch changes. It reads every
 * switch again, not just the one that fired, and writes the result into the TextViewComplexity
 * button.
 */
package unnamed

import android.widget.Button
import android.widget.CompoundButton
import android.widget.Switch
import com.dorrira.faultzone.MainActivity
import com.dorrira.faultzone.R

/** The difficulty switches, in the order of a save's SaveComplexity0..7 */
val SWITCH_IDS = intArrayOf(R.id.switchChech0, R.id.switchChech1, R.id.switchChech2, R.id.switchChech3, R.id.switchChech4, R.id.switchChech5, R.id.switchChech6, R.id.switchChech7)

/** Shows the progress the new save will get, by the load screen's rule: baseProgress plus the weights of switches 0..5 that are on */
class ComplexityCheckListener(private val main: MainActivity, index: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        var progress = main.baseProgress
        // Switches 6 and 7 never add. With a base of 50 and weights of 6.25, switches 0, 3 and 6
        // on give 50 + 2 × 6.25 = 62.5.
        for (i in 0..5) if (main.findViewById<Switch>(SWITCH_IDS[i])!!.isChecked) progress += main.complexityWeights[i]
        main.findViewById<Button>(R.id.TextViewComplexity)!!.text = "${main.getString(R.string.complexity)} [$progress%]"
    }
}
