package com.prisavik.ipalsmessenger.ui.profile.albumPhotos

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoBody
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoEditBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoEdit
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel
import java.io.File

/**
 * Backend operations for one album's photos. Each reports its result asynchronously through its
 * RequestCallback. Users and albums are identified by uid and aid, and a single photo by its pid
 * inside the request body.
 */
interface IAlbumPhotosModel : IBaseModel {

    /**
     *
     * Handles request to load all photos in album.
     *
     */
    fun loadAlbumPhotos(uid: String, aid: String, requestCallback: RequestCallback<List<AlbumPhoto>>)

    /**
     *
     * Handles request to load a photo description
     *
     */
    fun loadPhotoDescription(photoBody: TargetPhotoBody, requestCallback: RequestCallback<PhotoEdit>)

    /**
     *
     * Handles request to edit a photo description along with making a photo as album cover.
     *
     */
    fun editPhoto(photoEditBody: TargetPhotoEditBody, requestCallback: RequestCallback<Any>)

    /**
     *
     * Handles request to delete a photo.
     *
     */
    fun removePhoto(photoBody: TargetPhotoBody, requestCallback: RequestCallback<Any>)

    /**
     *
     * Handles request to upload a photo.
     *
     */
    fun uploadPhoto(aid: String, image: File, requestCallback: RequestCallback<Any>)
}
