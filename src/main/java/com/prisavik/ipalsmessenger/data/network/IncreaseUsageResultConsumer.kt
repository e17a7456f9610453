/*
 * Hands each usage-increase Retrofit response, still wrapped, to RequestHelper.deliverCallback
 * with the callback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse

import io.reactivex.functions.Consumer

import retrofit2.Response

/**
 * Deliver the response to the callback
 */
internal class IncreaseUsageResultConsumer(private val callback: RequestCallback<Any>) : Consumer<Response<ApiResponse<Any>>> {
    override fun accept(response: Response<ApiResponse<Any>>) {
        // Passing the whole Response lets deliverCallback look at the HTTP status as well as the
        // converted ApiResponse body.
        RequestHelper.deliverCallback(response, callback)
    }
}
