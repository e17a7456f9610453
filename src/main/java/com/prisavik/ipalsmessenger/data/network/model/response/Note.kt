/*
 * Carries one note from a network response, with optional comments and comment count.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class Note(
    val id: String,
    val title: String,
    val content: String,
    val date: String,
    val commentsCount: String?,
    val comments: List<UserComment>?,
)
