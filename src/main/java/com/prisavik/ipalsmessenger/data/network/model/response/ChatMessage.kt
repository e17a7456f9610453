/*
 * Holds one chat message whose identity rests on its id alone.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class ChatMessage(val id: String, val message: String?, val time: String?, val date: Boolean?, val received: Boolean?, val read: Boolean?){
    /**
     * Two messages with the same id but different text or read flags still compare equal, so a
     * hash set keeps just one.
     */
    override fun equals(other: Any?): Boolean {
        return other is ChatMessage && this.id == other.id
    }
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
