/*
 * Receives the parsed about-me name and value pairs and hands the whole ApiResponse to
 * RequestHelper.deliverCallback, which decides how the callback is told.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import io.reactivex.functions.Consumer

internal class FetchAboutMeInfoConsumer(private val callback: RequestCallback<List<NameValueTuple>>) :
    Consumer<ApiResponse<List<NameValueTuple>>> {

    @Throws(Exception::class)
    override fun accept(response: ApiResponse<List<NameValueTuple>>) {
        RequestHelper.deliverCallback(response, callback)
    }

}
