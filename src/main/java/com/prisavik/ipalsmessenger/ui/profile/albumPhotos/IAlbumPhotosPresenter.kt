/*
 * Declares the requests an album-photo presenter accepts for IAlbumPhotosView: loading a user's
 * album photos with optional animation, uploading a file into an album, and fetching, editing or
 * deleting a single photo's description.
 */
package com.prisavik.ipalsmessenger.ui.profile.albumPhotos

import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoBody
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoEditBody
import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter
import java.io.File

interface IAlbumPhotosPresenter : IBasePresenter<IAlbumPhotosView> {

    fun requestAlbumPhotos(uid: String, aid: String, withAnim: Boolean)

    fun requestPhotoToBeUploaded(aid: String, file: File)

    fun requestPhotoDescription(body: TargetPhotoBody)

    fun requestPhotoToBeEdited(body: TargetPhotoEditBody)

    fun requestPhotoToBeDeleted(body: TargetPhotoBody)
}
