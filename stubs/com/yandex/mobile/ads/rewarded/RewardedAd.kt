// Stand-in for the ad network's SDK, which no registry here serves: only what the project calls.
package com.yandex.mobile.ads.rewarded

import android.content.Context
import com.yandex.mobile.ads.common.AdRequest

/** A rewarded ad: loadAd reports it loaded, and show() reports the reward, as the service does once the ad is watched */
class RewardedAd(context: Context) {
    private var adUnitId = ""
    private var listener: RewardedAdEventListener? = null

    fun setAdUnitId(id: String) { adUnitId = id }

    fun setRewardedAdEventListener(listener: RewardedAdEventListener) { this.listener = listener }

    /**
     * Ignores the request and succeeds at once; the real SDK loads asynchronously.
     */
    fun loadAd(request: AdRequest) { listener?.onAdLoaded() }

    fun show() { listener?.onRewarded() }
}

interface RewardedAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(description: String)
    fun onRewarded()
}
