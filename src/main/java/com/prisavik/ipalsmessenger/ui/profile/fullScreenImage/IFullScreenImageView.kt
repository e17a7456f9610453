package com.prisavik.ipalsmessenger.ui.profile.fullScreenImage

import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

/**
 * View interface for the activity
 * [FullScreenImageView].
 */
interface IFullScreenImageView : IBaseView {
    /**
     * An empty message shows only the no-data state, with no snackbar.
     */
    fun onLoadFailed(message: String)
    /**
     * Receives only non-empty lists.
     */
    fun onAlbumPhotosLoaded(data: List<AlbumPhoto>)
    fun onPhotoPageLoaded(data: PhotoPage)
    /**
     * Called when the photo comment has been sent to the server.
     */
    fun onPhotoCommentSent()

    /**
     * Called when the photo comment has been removed from the server.
     */
    fun onPhotoCommentRemoved()
}
