/*
 * Lists the callbacks an album-photo screen receives: a loaded or empty photo list, upload success
 * or failure with its message, a photo's editable info together with its pid, and finished edits
 * and deletions.
 */
package com.prisavik.ipalsmessenger.ui.profile.albumPhotos

import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoEdit
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

interface IAlbumPhotosView : IBaseView {

    fun onAlbumPhotosLoaded(data: List<AlbumPhoto>)

    fun onAlbumPhotosEmpty(error: String)

    fun onPhotoUploaded()

    fun onPhotoUploadFailed(error: String)

    fun onPhotoInfoLoaded(data: PhotoEdit, pid: String)

    fun onPhotoDescriptionEdited()

    fun onPhotoDeleted()
}
