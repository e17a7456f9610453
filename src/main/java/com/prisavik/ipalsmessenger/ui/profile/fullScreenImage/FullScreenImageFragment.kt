/*
 * Shows one photo of the album in a zoomable PhotoView page. Nothing is loaded when the fragment
 * is ready; the hosting activity pushes the image in later through loadImage.
 */
package com.prisavik.ipalsmessenger.ui.profile.fullScreenImage

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.ui.base.BaseFragment

class FullScreenImageFragment : BaseFragment() {
    override fun onFragmentReady() {}
    override fun layoutId(): Int {
        return R.layout.fragment_full_screen_image
    }

    /**
     * Needs the fragment to be attached and its view created, since both the activity and the view
     * are force-unwrapped.
     */
    fun loadImage(url: String) {
        Glide.with(activity!!)
            .load(
                // repairs URLs whose scheme was prefixed twice
                url.replace("https://https://", "https://")
                    .replace("https:https://", "https://")
            )
            .into(
                view!!.findViewById<PhotoView>(
                    R.id.photo_view
                )
            )
    }
}
