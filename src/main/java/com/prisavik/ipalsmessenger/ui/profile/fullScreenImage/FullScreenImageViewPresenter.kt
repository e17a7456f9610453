/*
 * Turns the activity's requests into data-source calls and maps each callback outcome onto a view
 * method. Successes go to the matching loaded, sent or removed handler. Load errors go to
 * onLoadFailed, while comment errors show a fixed localized snackbar. Both load requests hide the
 * loading indicator on completion, whatever withAnim was. The comment requests do nothing on
 * completion, so the view's follow-up photo-page reload is what hides the indicator.
 */
package com.prisavik.ipalsmessenger.ui.profile.fullScreenImage

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage
import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter

class FullScreenImageViewPresenter : BasePresenter<IFullScreenImageView, IFullScreenImageViewModel>(), IFullScreenImageViewPresenter {
    override var dataSource: IFullScreenImageViewModel = FullScreenImageViewModel()
    override fun requestAlbumPhotos(uid: String, aid: String, withAnim: Boolean) {
        // The indicator is shown only when asked, but onCompleted below always hides it.
        if (withAnim) view.showLoading()
        dataSource.loadAlbumPhotos(uid, aid, object : RequestCallback<List<AlbumPhoto>> {
            override fun onSuccess(data: List<AlbumPhoto>?, message: String) {
                // A null or empty album never reaches the view. An error is shown as a failed load.
                if (data != null && !data.isEmpty()) view.onAlbumPhotosLoaded(data)
            }

            override fun onError(message: String) {
                view.onLoadFailed(message)
            }
            override fun onCompleted() {
                view.hideLoading()
            }
        })
    }

    override fun requestPhotoCommentRemoval(cid: String, pid: String, uid: String) {
        dataSource.removePhotoComment(cid, pid, uid, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                view.onPhotoCommentRemoved()
            }

            override fun onError(message: String) {
                // The server message is dropped in favour of a fixed string from the app
                // resources.
                view.makeSnackbar(App.appInstance.getString(R.string.couldnt_remove_comment))
            }

            override fun onCompleted() {}
        })
    }

    override fun requestPhotoCommentToSend(msg: String, aid: String, pid: String) {
        dataSource.sendPhotoComment(msg, aid, pid, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                view.onPhotoCommentSent()
            }

            override fun onError(message: String) {
                view.makeSnackbar(App.appInstance.getString(R.string.couldnt_send_comment))
            }

            override fun onCompleted() {}
        })
    }

    /**
     * The activity always passes false here, so photo page loads never show the indicator
     * themselves.
     */
    override fun requestPhotoPage(pid: String, withAnim: Boolean) {
        if (withAnim) view.showLoading()
        dataSource.loadPhotoPage(pid, object : RequestCallback<PhotoPage> {
            override fun onSuccess(data: PhotoPage?, message: String) {
                // A null page becomes a failure with an empty message, so the view shows no data
                // without a snackbar.
                if (data == null) view.onLoadFailed("") else view.onPhotoPageLoaded(data)
            }

            override fun onError(message: String) {
                view.onLoadFailed(message)
            }

            override fun onCompleted() {
                // This also hides the indicator that the activity showed before removing a
                // comment, since a removal is followed by this reload.
                view.hideLoading()
            }
        })
    }
}
