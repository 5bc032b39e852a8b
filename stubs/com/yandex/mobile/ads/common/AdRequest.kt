// Stand-in for the ad network's SDK, which no registry here serves: only what the project calls.
package com.yandex.mobile.ads.common

/** A request for an ad */
class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
