/*
 * Delivers the first message thread of the parsed add-contact page to the callback, unless the
 * parser has already reported a server error.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.MessageThread
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

internal class AddContactSuccess(private val errorReported: Ref.BooleanRef, private val callback: RequestCallback<MessageThread>):
        Consumer<ApiResponse<MessagesPage>> {
    override fun accept(response: ApiResponse<MessagesPage>) {
        if(!errorReported.element) {
            // Only the thread at index 0 is passed on, together with an empty message string.
            callback.onSuccess(response.data!!.messages[0], "")
        }
    }
}
