/*
 * Receives the ad network's start-up callback and does nothing with it.
 */
package unnamed

import com.yandex.mobile.ads.common.InitializationListener

/** The ad network is ready; the rewarded ad loads on its own request, so nothing waits for this */
class AdsInitListener : InitializationListener {
    override fun onInitializationCompleted() {}
}
