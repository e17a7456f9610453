/*
 * Holds one album's picture, ids, stats and title from a network response.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class Album(
    val picture: String,
    val aid: String,
    val stats: String,
    val title: String,
    val uid: String
)
