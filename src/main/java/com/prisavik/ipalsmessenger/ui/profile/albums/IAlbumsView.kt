/*
 * Receives album results from the presenter. onAlbumsEmptyOrError gets an empty string when the
 * list is empty and the model's message when the load fails.
 */
package com.prisavik.ipalsmessenger.ui.profile.albums

import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

interface IAlbumsView: IBaseView {

    fun onAlbumAdded()

    fun onAlbumAddFailed(error: String)

    /**
     * aid is passed back from the request so the view knows which album the details belong to.
     */
    fun onAlbumDetailsLoaded(data: AlbumEdit, aid: String)

    fun onAlbumEdited()

    fun onAlbumRemoved()

    fun onAlbumsEmptyOrError(error: String)

    fun onAlbumsLoaded(data: AlbumsPage)

}
