package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

/**
 * Contains info out of which an album is created or edited
 * albumName an album name
 * description an album description
 * location an album location
 * visibleTo who the album is visible to
 * commentsBy who may comment on the album
 * aid an album id
 * profile_photos flag marking a profile photo album
 */
@Keep
data class AlbumEditOrCreateBody(
        val albumName: String = "",
        val description: String = "",
        val location: String = "",
        val visibleTo: Int = 0,
        val commentsBy: Int = 0,
        val aid: String = "",
        val profile_photos: Int = 0
)
