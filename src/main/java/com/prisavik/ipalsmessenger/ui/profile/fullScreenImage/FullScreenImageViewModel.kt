/*
 * Serves as the presenter's data source. Each method forwards its ids and the presenter's callback
 * to one RequestHelper call, and no data is cached or reshaped here. The presenter therefore sees
 * the RequestHelper outcome unchanged, and each call's disposable joins the shared
 * compositeDisposable.
 */
package com.prisavik.ipalsmessenger.ui.profile.fullScreenImage

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel

/**
 * Each request's disposable is kept in compositeDisposable; results go straight to the caller's callback.
 */
class FullScreenImageViewModel : BaseModel(), IFullScreenImageViewModel {
    override fun loadAlbumPhotos(
        uid: String, aid: String,
        callback: RequestCallback<List<AlbumPhoto>>
    ) {
        compositeDisposable.add(RequestHelper.fetchAlbum(uid, aid, callback))
    }

    override fun loadPhotoPage(pid: String, callback: RequestCallback<PhotoPage>) {
        compositeDisposable.add(RequestHelper.fetchPhoto(pid, callback))
    }

    override fun removePhotoComment(
        cid: String, pid: String, uid: String,
        callback: RequestCallback<Any>
    ) {
        compositeDisposable.add(RequestHelper.removePhotoComment(cid, pid, uid, callback))
    }

    override fun sendPhotoComment(
        msg: String, aid: String, pid: String,
        callback: RequestCallback<Any>
    ) {
        // This method takes msg, aid, pid, but hands them to RequestHelper as msg, pid, aid.
        compositeDisposable.add(RequestHelper.sendPhotoComment(msg, pid, aid, callback))
    }
}
