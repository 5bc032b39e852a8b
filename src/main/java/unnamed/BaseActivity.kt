/*
 * Lets the menu replace what the back key does: the activity holds a LifecycleHelper, and the
 * Runnable last passed to register runs on back.
 */
package unnamed

import android.app.Activity

/** The menu's base activity: the back key runs the task kept by lifecycleHelper instead of closing */
open class BaseActivity : Activity() {
    val lifecycleHelper = LifecycleHelper()

    /**
     * A set task always consumes back; the activity closes only while backTask is null.
     */
    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onBackPressed() { lifecycleHelper.backTask?.run() ?: super.onBackPressed() }
}

/** Keeps the task that the owner's back key runs */
class LifecycleHelper {
    var backTask: Runnable? = null

    fun register(owner: Activity, task: Runnable) { backTask = task }
}
