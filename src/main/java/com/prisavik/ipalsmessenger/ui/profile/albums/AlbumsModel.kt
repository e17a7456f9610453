/*
 * Sends album requests through RequestHelper: loading a user's albums, adding, editing and
 * removing an album, and fetching one album's editable details. Each method unpacks its arguments
 * into a single RequestHelper call and keeps the returned disposable in the inherited
 * compositeDisposable.
 */
package com.prisavik.ipalsmessenger.ui.profile.albums

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.request.AlbumEditOrCreateBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel

class AlbumsModel :BaseModel(), IAlbumsModel {

    override fun loadAlbums(uid: String?, callback: RequestCallback<AlbumsPage>) {
        // Requests are queued through compositeDisposable, and results arrive only through the callback.
        compositeDisposable.add(RequestHelper.fetchAlbums(uid, callback))
    }

    /**
     * Passes description, albumName, location, visibleTo and commentsBy in that order;
     * profile_photos, which editAlbum does send, is not sent here.
     */
    override fun addAlbum(body: AlbumEditOrCreateBody, callback: RequestCallback<Any>) {
        compositeDisposable.add(
            RequestHelper.addAlbum(
                body.description,
                body.albumName,
                body.location,
                body.visibleTo,
                body.commentsBy,
                callback
            )
        )
    }

    override fun removeAlbum(aid: String, callback: RequestCallback<Any>) {
        compositeDisposable.add(RequestHelper.removeAlbum(aid, callback))
    }

    /**
     * Sends the same fields as addAlbum plus aid and body.profile_photos through updateAlbum, and
     * since the arguments are positional their order must match updateAlbum's parameter list.
     */
    override fun editAlbum(
        aid: String,
        body: AlbumEditOrCreateBody,
        callback: RequestCallback<Any>
    ) {
        compositeDisposable.add(
            RequestHelper.updateAlbum(
                aid,
                body.profile_photos,
                body.description,
                body.albumName,
                body.location,
                body.visibleTo,
                body.commentsBy,
                callback
            )
        )
    }

    /**
     * The AlbumEdit result is what onAlbumDetailsLoaded in the fragment reads to prefill the edit
     * dialog.
     */
    override fun loadAlbumDetails(
        aid: String,
        callback: RequestCallback<AlbumEdit>) {
        compositeDisposable.add(RequestHelper.fetchAlbumEdit(aid, callback))
    }
}
