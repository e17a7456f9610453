package com.prisavik.ipalsmessenger.ui.profile.albums

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.request.AlbumEditOrCreateBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage
import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter

/**
 * Presenter for the albums screen. Each request goes to the model, and each callback result is
 * passed on to one view method; an empty album list goes to two.
 */
class AlbumsPresenter: BasePresenter<IAlbumsView, IAlbumsModel>(), IAlbumsPresenter {

    override var dataSource: IAlbumsModel =
        AlbumsModel()

    override fun requestAddAlbum(body: AlbumEditOrCreateBody) {
        dataSource.addAlbum(body, object: RequestCallback<Any> {
            override fun onError(message: String) {
                // The server message is dropped here. The view always gets the same localized text
                // from the app's resources.
                view.onAlbumAddFailed(App.appInstance.getString(R.string.couldnt_add_new_album))
            }

            override fun onSuccess(data: Any?, message: String) {
                view.onAlbumAdded()
            }

            override fun onCompleted() {}
        })
    }

    override fun requestAlbumDetails(aid: String) {
        dataSource.loadAlbumDetails(aid, object: RequestCallback<AlbumEdit> {
            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onSuccess(data: AlbumEdit?, message: String) {
                // aid is passed back with the details so the view knows which album they belong
                // to.
                view.onAlbumDetailsLoaded(data!!, aid)
            }

            override fun onCompleted() {}
        })
    }

    override fun requestAlbumEdit(aid: String, body: AlbumEditOrCreateBody) {
        dataSource.editAlbum(aid, body, object: RequestCallback<Any> {
            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onSuccess(data: Any?, message: String) {
                view.onAlbumEdited()
            }

            override fun onCompleted() {}
        })
    }

    override fun requestAlbumRemoval(aid: String) {
        dataSource.removeAlbum(
            aid, object: RequestCallback<Any> {
                override fun onError(message: String) {}

                override fun onSuccess(data: Any?, message: String) {
                    view.onAlbumRemoved()
                }

                override fun onCompleted() {}
            }
        )
    }

    override fun requestAlbums(uid: String?, withAnim: Boolean) {
        // withAnim only decides whether showLoading runs. hideLoading in onCompleted runs either
        // way.
        if (withAnim) view.showLoading()
        dataSource.loadAlbums(uid, object:
            RequestCallback<AlbumsPage> {
            override fun onError(message: String) {
                view.onAlbumsEmptyOrError(message)
            }

            override fun onSuccess(data: AlbumsPage?, message: String) {
                // A null page, a null albums list and an empty list all take the else branch with
                // an empty message. An empty list still reaches onAlbumsLoaded first, so the owner
                // gets the add button for a first album.
                if (!data?.albums.isNullOrEmpty()) {
                    view.onAlbumsLoaded(data!!)
                } else {
                    if (data?.albums != null) view.onAlbumsLoaded(data)
                    view.onAlbumsEmptyOrError("")
                }
            }

            override fun onCompleted() {
                view.hideLoading()
            }
        })
    }

}
