package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

/**
 * The mutable fields still feed equals and hashCode, so changing them alters the hash.
 */
@Keep
data class ChatScreen(
    val messages: List<ChatMessage>?,
    /*  these properties can be changed       */
    var lastOnline: String?,
    var lastMsgId: String?,
)
