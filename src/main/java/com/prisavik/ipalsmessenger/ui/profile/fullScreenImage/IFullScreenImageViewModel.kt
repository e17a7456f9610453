package com.prisavik.ipalsmessenger.ui.profile.fullScreenImage

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel

/**
 * Model of app's mvp architectural pattern that
 * encapsulates app's business logic e.g. fetching and storing data etc.
 */
interface IFullScreenImageViewModel : IBaseModel {

    /**
     * @param uid is users id.
     * @param aid is album id.
     * @param callback calls API request callbacks.
     *
     * Fetches user's album photos from API.
     */
    fun loadAlbumPhotos(uid : String, aid : String, callback: RequestCallback<List<AlbumPhoto>>)

    /**
     * @param pid is photo id.
     * @param callback calls API request callbacks.
     *
     * Fetches album photo page from API.
     */
    fun loadPhotoPage(pid : String, callback: RequestCallback<PhotoPage>)

    /**
     * @param msg is owner's new comment on photo.
     * @param aid is album id.
     * @param pid is photo id.
     * @param callback calls API request callbacks.
     *
     * Sends a photo comment request to the API.
     */
    fun sendPhotoComment(msg : String, aid : String, pid : String, callback: RequestCallback<Any>)

    /**
     * @param cid is comment id.
     * @param pid is photo id.
     * @param uid is users id.
     * @param callback calls API request callbacks.
     *
     * Deletes album photo comment.
     */
    fun removePhotoComment(cid : String, pid : String, uid : String, callback: RequestCallback<Any>)

}
