// Local replacement of an unserved library (com.google.android.gms:play-services-ads), written for
// this app: only what its code calls. See MobileAds.kt.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdOpened() {}

    open fun onAdLeftApplication() {}

    open fun onAdClosed() {}
}
