/*
 * Pairs the session and threadId with a lastMsgId that may be null.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class FetchChatBody(
    val sessionBody: SessionBody,
    val threadId: String,
    val lastMsgId: String?
)
