/*
 * Event envelope: type is required, while data and sender may be absent.
 */
package com.prisavik.ipalsmessenger.callback.event

import androidx.annotation.Keep

@Keep
data class WebsocketEvent(
    val type: String,
    val data: Data?,
    val sender: Sender?
)
