/*
 * Drives an album photo screen by having each request method call one model method and turn that
 * call's callback into view updates. Each success maps to one view method. Failures surface
 * differently: a message for the album list, a snackbar for details, a fixed resource string for
 * uploads, and no view call for delete or edit. Only the album list request touches the loading
 * indicator.
 */
package com.prisavik.ipalsmessenger.ui.profile.albumPhotos

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoBody
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoEditBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoEdit
import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter
import java.io.File

class AlbumPhotosPresenter : BasePresenter<IAlbumPhotosView, IAlbumPhotosModel>(), IAlbumPhotosPresenter {

    /**
     * Built eagerly with an AlbumPhotosModel; assigning another IAlbumPhotosModel changes where
     * every request goes.
     */
    override var dataSource: IAlbumPhotosModel = AlbumPhotosModel()

    /**
     * withAnim gates only showLoading, while hideLoading runs in onCompleted either way, so the
     * view gets hide calls even when no loader was shown.
     */
    override fun requestAlbumPhotos(uid: String, aid: String, withAnim: Boolean) {
        if (withAnim) view.showLoading()

        dataSource.loadAlbumPhotos(uid, aid, object : RequestCallback<List<AlbumPhoto>> {

            override fun onSuccess(data: List<AlbumPhoto>?, message: String) {
                // A null list and an empty list both report an empty album with message "".
                // onError reuses the same view call with the server message, so a blank message is
                // how the view tells an empty album from a failure.
                if (data == null || data.isEmpty())
                    view.onAlbumPhotosEmpty("")
                else view.onAlbumPhotosLoaded(data)
            }

            override fun onError(message: String) {
                view.onAlbumPhotosEmpty(message)
            }

            override fun onCompleted() {
                view.hideLoading()
            }
        })
    }

    override fun requestPhotoDescription(body: TargetPhotoBody) {
        dataSource.loadPhotoDescription(body, object : RequestCallback<PhotoEdit> {
            override fun onSuccess(data: PhotoEdit?, message: String) {
                // The pid from the request body is sent along so the view can tie the details to
                // the photo it asked for.
                view.onPhotoInfoLoaded(data!!, body.pid)
            }

            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onCompleted() {
            }
        })
    }

    override fun requestPhotoToBeDeleted(body: TargetPhotoBody) {
        dataSource.removePhoto(body, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                view.onPhotoDeleted()
            }

            override fun onError(message: String) {
            }

            override fun onCompleted() {
            }
        })
    }

    override fun requestPhotoToBeEdited(body: TargetPhotoEditBody) {
        dataSource.editPhoto(body, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                view.onPhotoDescriptionEdited()
            }

            override fun onError(message: String) {
            }

            override fun onCompleted() {
            }
        })
    }

    override fun requestPhotoToBeUploaded(aid: String, file: File) {
        dataSource.uploadPhoto(aid, file, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                view.onPhotoUploaded()
            }

            override fun onError(message: String) {
                // Upload failures ignore the server message and show a string resource read
                // through the App instance.
                view.onPhotoUploadFailed(App.appInstance.getString(R.string.photo_not_uploaded))
            }

            override fun onCompleted() {
            }
        })
    }
}
