// Local replacement of an unserved library (com.google.android.gms:play-services-ads), written for
// this app: only what its code calls. See MobileAds.kt.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun addTestDevice(deviceId: String): Builder = this

        fun build(): AdRequest = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
