/*
 * Album edit fields: text fields default to empty strings, and only viewableBy may be null.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class AlbumEdit(
    val title: String="",
    val description: String="",
    val location: String="",
    val viewableBy: Int?,
    val allowCommentsBy: Int
)
