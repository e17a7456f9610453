/*
 * One photo in an album; callers must handle a null commentCount.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class AlbumPhoto(
    val picture: String,
    val pid: String,
    val commentCount: Int?
)
