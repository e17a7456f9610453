// Local replacement of an unserved library (com.github.chrisbanes:PhotoView), written for this app:
// only what its code calls. A plain image view for the full-screen photos, without pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

open class PhotoView : AppCompatImageView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
