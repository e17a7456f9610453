/*
 * Pairs a session with message text for a given thread.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class SendMessageBody(
    val sessionBody: SessionBody,
    val threadId: String,
    val message: String
)
