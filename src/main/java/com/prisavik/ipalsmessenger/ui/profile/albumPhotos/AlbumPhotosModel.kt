/*
 * Network access for an album's photos. Each method passes its arguments and the caller's callback
 * unchanged to the matching RequestHelper call, so results and errors reach the presenter only
 * through that callback. The model keeps no state of its own besides the inherited
 * compositeDisposable.
 */
package com.prisavik.ipalsmessenger.ui.profile.albumPhotos

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoBody
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoEditBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoEdit
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel
import java.io.File

/**
 * Each request returns a disposable that goes into compositeDisposable, so every request this
 * model starts is held in one place.
 */
class AlbumPhotosModel : BaseModel(), IAlbumPhotosModel {

    override fun editPhoto(
        body: TargetPhotoEditBody,
        callback: RequestCallback<Any>) {
        this.compositeDisposable.add(RequestHelper.editPhoto(body, callback))
    }

    /**
     * The user id and the album id together address the album, and the photo list arrives through
     * the callback.
     */
    override fun loadAlbumPhotos(
        uid: String,
        aid: String,
        callback: RequestCallback<List<AlbumPhoto>>) {
        this.compositeDisposable.add(RequestHelper.fetchAlbum(uid, aid, callback))
    }

    override fun loadPhotoDescription(
        body: TargetPhotoBody,
        callback: RequestCallback<PhotoEdit>) {
        this.compositeDisposable.add(RequestHelper.loadPhotoDetails(body, callback))
    }

    override fun removePhoto(
        body: TargetPhotoBody,
        callback: RequestCallback<Any>) {
        this.compositeDisposable.add(RequestHelper.removePhoto(body, callback))
    }

    /**
     * The album id chooses where the upload lands, and the File is handed to RequestHelper as
     * given.
     */
    override fun uploadPhoto(
        aid: String,
        file: File,
        callback: RequestCallback<Any>) {
        this.compositeDisposable.add(RequestHelper.uploadPhoto(aid, file, callback))
    }
}
