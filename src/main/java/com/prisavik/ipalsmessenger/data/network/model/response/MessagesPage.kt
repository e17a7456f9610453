/*
 * Holds one page of message threads and an optional maxMsgId string.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class MessagesPage(
    val messages: List<MessageThread>,
    val maxMsgId: String?
)
