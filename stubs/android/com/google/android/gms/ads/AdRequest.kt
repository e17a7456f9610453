// Local replacement of an unserved library (com.google.android.gms:play-services-ads), written for
// this app: only what its code calls. See MobileAds.kt.
package com.google.android.gms.ads

class AdRequest private constructor(val testDevices: Set<String>) {

    class Builder {
        private val testDevices = LinkedHashSet<String>()

        fun addTestDevice(deviceId: String): Builder {
            testDevices.add(deviceId)
            return this
        }

        fun build(): AdRequest = AdRequest(testDevices.toSet())
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3
    }
}
