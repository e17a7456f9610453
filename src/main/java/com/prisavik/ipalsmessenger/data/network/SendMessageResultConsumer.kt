/*
 * Final step of the send-message stream: each parsed chat ApiResponse and the stored callback are
 * handed to RequestHelper.deliverCallback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen
import io.reactivex.functions.Consumer

class SendMessageResultConsumer(private val callback: RequestCallback<ChatScreen>) : Consumer<ApiResponse<ChatScreen>>
{
    override fun accept(t: ApiResponse<ChatScreen>)
    {
        // All handling of t is left to RequestHelper.
        RequestHelper.deliverCallback(t, callback)
    }
}
