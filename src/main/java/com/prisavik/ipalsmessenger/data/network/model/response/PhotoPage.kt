/*
 * Holds one photo page response; unlike Note, its comments list is declared non-null.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class PhotoPage(
    val picture: String,
    val date: String,
    val aid: String,
    val albumTitle: String,
    val comments: List<UserComment>
)
