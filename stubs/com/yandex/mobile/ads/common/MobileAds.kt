// Stand-in for the ad network's SDK, which no registry here serves: only what the project calls.
package com.yandex.mobile.ads.common

import android.content.Context

/** Starts the ad network; here it is ready at once */
object MobileAds {
    fun initialize(context: Context, listener: InitializationListener) = listener.onInitializationCompleted()
}

interface InitializationListener {
    fun onInitializationCompleted()
}
