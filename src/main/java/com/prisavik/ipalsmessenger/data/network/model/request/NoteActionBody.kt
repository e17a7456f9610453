/*
 * Pairs a SessionBody with nullable note, owner and comment ids and content.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class NoteActionBody(
    val sessionBody: SessionBody,
    val noteId: String?,
    val ownerId: String?,
    val commentId: String?,
    val content: String?
)
