/*
 * Describes one feed entry by type, date and content; users and extraThumbs may be null.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class Feed(
    val type: String,
    val users: List<GenericUserInfo>?,
    val date: String,
    val content: String,
    val extraThumbs: List<String>?
)
