/*
 * Runs the rewarded ad that removes ads: the ad shows as soon as it loads, and only a granted
 * reward stores the NoAds mark.
 */
package unnamed

import android.view.View
import com.dorrira.faultzone.MainActivity
import com.dorrira.faultzone.R
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

/** A loaded ad is shown; its reward stores NoAds and hides the button; a failed load says so */
class RewardedListener(private val ad: RewardedAd, private val main: MainActivity) : RewardedAdEventListener {
    override fun onAdLoaded() = ad.show()

    override fun onAdFailedToLoad(description: String) = MainActivity.showIngameDialog(main, main.getString(R.string.no_ads), main.getString(R.string.ad_failed))

    override fun onRewarded() {
        main.savePrefs.edit().putBoolean("NoAds", true).apply()
        // INVISIBLE keeps the button's space in the layout.
        main.findViewById<View>(R.id.BtnNoAds)!!.visibility = View.INVISIBLE
    }
}
