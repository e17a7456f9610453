/*
 * Receives each parsed forgot-password response and passes it, with the callback, to
 * RequestHelper.deliverCallback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse

import io.reactivex.functions.Consumer

/**
 * Deliver the response to the callback
 */
internal class ForgotPasswordResultConsumer(private val callback: RequestCallback<Any>) : Consumer<ApiResponse<Any>> {
    override fun accept(response: ApiResponse<Any>) {
        RequestHelper.deliverCallback(response, callback)
    }
}
