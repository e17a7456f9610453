/*
 * Lists the album requests a view can make. Each one starts a model call and answers through
 * IAlbumsView callbacks, not through a return value.
 */
package com.prisavik.ipalsmessenger.ui.profile.albums

import com.prisavik.ipalsmessenger.data.network.model.request.AlbumEditOrCreateBody
import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter

interface IAlbumsPresenter: IBasePresenter<IAlbumsView> {

    fun requestAddAlbum(body: AlbumEditOrCreateBody)

    fun requestAlbumDetails(aid: String)

    fun requestAlbumEdit(aid: String, body: AlbumEditOrCreateBody)

    fun requestAlbumRemoval(aid: String)

    /**
     * withAnim only decides whether the loading indicator is shown before the fetch.
     */
    fun requestAlbums(uid: String?, withAnim: Boolean)

}
