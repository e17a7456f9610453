package com.prisavik.ipalsmessenger.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Html.ImageGetter for <img> tags in a TextView: returns an empty placeholder at once, loads the
 * image with Glide, then sizes the placeholder to it and re-sets the text so the TextView redraws.
 */
class TextViewImageGetter(private val context: Context, private val textView: TextView) : Html.ImageGetter {

    private class UrlDrawable : BitmapDrawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }
    }

    override fun getDrawable(source: String?): Drawable {
        val urlDrawable = UrlDrawable()
        if (source.isNullOrEmpty()) return urlDrawable

        // repairs protocol-relative URLs and URLs whose scheme was prefixed twice
        val url = (if (source.startsWith("//")) "https:$source" else source)
            .replace("https://https://", "https://")
            .replace("https:https://", "https://")

        Glide.with(context)
            .load(url)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    resource.setBounds(0, 0, resource.intrinsicWidth, resource.intrinsicHeight)
                    urlDrawable.setBounds(0, 0, resource.intrinsicWidth, resource.intrinsicHeight)
                    urlDrawable.drawable = resource
                    textView.text = textView.text
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })

        return urlDrawable
    }
}
