/*
 * Gives the back key the menu's own step back instead of closing the activity.
 */
package unnamed

import com.dorrira.faultzone.MainActivity

/** The back key's task: the menu steps back from the screen it shows */
class StartupTask(private val main: MainActivity) : Runnable {
    override fun run() = main.handleAction("BackClick")
}
