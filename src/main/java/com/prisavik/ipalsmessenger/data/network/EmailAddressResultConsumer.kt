/*
 * Receives each parsed email-address response and passes it, with the callback, to
 * RequestHelper.deliverCallback, which handles delivery to the callback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse

import io.reactivex.functions.Consumer

/**
 * Deliver the response to the callback
 */
internal class EmailAddressResultConsumer(private val callback: RequestCallback<String>) : Consumer<ApiResponse<String>> {
    override fun accept(response: ApiResponse<String>) {
        RequestHelper.deliverCallback(response, callback)

    }
}
