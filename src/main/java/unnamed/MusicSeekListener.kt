/*
 * Ties the music volume bar to both the player and the stored setting.
 */
package unnamed

import android.widget.SeekBar
import com.dorrira.faultzone.MainActivity

/** The music bar: the player's volume is progress / 100, kept as MusicValue */
class MusicSeekListener(private val main: MainActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
        // Example: progress 30 sets both channels to 0.3. Every change is saved, including changes
        // set by code.
        main.musicPlayer.setVolume(progress / 100f, progress / 100f)
        main.savePrefs.edit().putInt("MusicValue", progress).apply()
    }

    override fun onStartTrackingTouch(bar: SeekBar) {}

    override fun onStopTrackingTouch(bar: SeekBar) {}
}
