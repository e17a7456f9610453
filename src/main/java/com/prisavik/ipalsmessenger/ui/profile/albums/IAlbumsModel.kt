/*
 * Declares the album operations that the albums presenter calls on its data source. Each method
 * takes a RequestCallback that reports the outcome later, so none of them returns a value.
 */
package com.prisavik.ipalsmessenger.ui.profile.albums

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.request.AlbumEditOrCreateBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel

interface IAlbumsModel: IBaseModel {

    fun addAlbum(body: AlbumEditOrCreateBody, callback: RequestCallback<Any>)

    fun editAlbum(aid: String, body: AlbumEditOrCreateBody, callback: RequestCallback<Any>)

    fun loadAlbumDetails(aid: String, callback: RequestCallback<AlbumEdit>)

    fun removeAlbum(aid: String, callback: RequestCallback<Any>)

    /**
     * uid is nullable. The presenter passes its own uid argument through unchanged.
     */
    fun loadAlbums(uid: String?, callback: RequestCallback<AlbumsPage>)

}
