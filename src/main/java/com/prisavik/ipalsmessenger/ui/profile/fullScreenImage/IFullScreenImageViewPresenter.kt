package com.prisavik.ipalsmessenger.ui.profile.fullScreenImage

import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter

/**
 * Presenter of view layer in app's mvp architectural pattern
 * that acts as the middleman between models and views.
 */
interface IFullScreenImageViewPresenter : IBasePresenter<IFullScreenImageView> {

    /**
     * @param uid is users id.
     * @param aid is album id.
     * @param withAnim tells whether to show progress.
     *
     * Fetches users album photos from API.
     */
    fun requestAlbumPhotos(uid : String, aid : String, withAnim : Boolean)

    /**
     * @param pid is photo id/object id.
     * @param withAnim tells whether to show progress.
     *
     * Fetches album photo/photo page from API.
     */
    fun requestPhotoPage(pid : String, withAnim : Boolean)

    /**
     * @param msg is owner's new comment on photo.
     * @param aid is album id.
     * @param pid is photo id.
     *
     * Sends a photo comment request to the API.
     */
    fun requestPhotoCommentToSend(msg : String, aid : String, pid : String)

    /**
     * @param cid is comment id.
     * @param pid is photo id.
     * @param uid is users id.
     *
     * Deletes album photo comment.
     */
    fun requestPhotoCommentRemoval(cid : String, pid : String, uid : String)

}
