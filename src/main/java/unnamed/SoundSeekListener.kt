/*
 * Keeps the sound volume setting and lets the player hear the chosen level.
 */
package unnamed

import android.widget.SeekBar
import com.dorrira.faultzone.MainActivity
import kotlin.jvm.internal.Ref.BooleanRef

/** The sound bar, kept as SoundValue: the release of a drag plays the sample at that volume when sound is on */
class SoundSeekListener(private val main: MainActivity, private val dragging: BooleanRef) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) { main.savePrefs.edit().putInt("SoundValue", progress).apply() }

    override fun onStartTrackingTouch(bar: SeekBar) { dragging.element = true }

    override fun onStopTrackingTouch(bar: SeekBar) {
        // The dragging flag means only a drag of the bar plays; a change set by code never does.
        // Example: released at 80, the sample plays at 0.8.
        if (dragging.element && main.soundOn) main.soundPool.play(main.soundIds[0], bar.progress / 100f, bar.progress / 100f, 1, 0, 1f)
        dragging.element = false
    }
}
