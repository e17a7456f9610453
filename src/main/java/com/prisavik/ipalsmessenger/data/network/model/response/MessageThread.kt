package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

/**
 * Threads are equal when their ids are equal, whatever their text or counters.
 */
@Keep
data class MessageThread(
    val id: String,
    val sentAt: String?,
    val message: String?,
    val userInfo: GenericUserInfo?,
    val newCount: String?,
    val isSystemMessage: Boolean?,
    val received: Boolean? = null,
    var index: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        return other is MessageThread && this.id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
