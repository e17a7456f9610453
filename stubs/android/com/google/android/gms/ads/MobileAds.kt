// Local replacement of an unserved library (com.google.android.gms:play-services-ads), written for
// this app: only what its code calls. A plain stand-in: there is no ad service here, so nothing is
// initialised and every ad load fails (see AdView).
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
    }
}
