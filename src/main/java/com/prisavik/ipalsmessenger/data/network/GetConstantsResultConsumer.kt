/*
 * Receives the full Retrofit response that wraps an already converted ApiResponse of Constants and
 * hands it to RequestHelper.deliverCallback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Constants

import io.reactivex.functions.Consumer

import retrofit2.Response

/**
 * Deliver the response to the callback
 */
internal class GetConstantsResultConsumer(private val callback: RequestCallback<Constants>) : Consumer<Response<ApiResponse<Constants>>> {
    override fun accept(response: Response<ApiResponse<Constants>>) {

        // The whole Response is passed on, not just its body, so deliverCallback also gets the
        // HTTP status along with the payload.
        RequestHelper.deliverCallback(response, callback)
    }
}
