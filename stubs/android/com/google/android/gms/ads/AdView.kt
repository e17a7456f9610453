// Local replacement of an unserved library (com.google.android.gms:play-services-ads), written for
// this app: only what its code calls. A banner view usable in XML that never shows an ad: there is
// no ad service, so it takes no height and every loadAd tells the listener onAdFailedToLoad, on the
// main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

class AdView : View {

    var adListener: AdListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** With no ad to show, the banner takes no height. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), 0)

    fun loadAd(adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
    }
}
