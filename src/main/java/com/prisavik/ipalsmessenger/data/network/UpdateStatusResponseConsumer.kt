/*
 * Reports the outcome of a call whose body is parsed into a response model, deciding success by
 * status code alone.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.InterpalsRequestResponse

import io.reactivex.functions.Consumer

import retrofit2.Response

class UpdateStatusResponseConsumer(val callback: RequestCallback<Any>) : Consumer<Response<InterpalsRequestResponse>> {

    override fun accept(response: Response<InterpalsRequestResponse>) {
        // Success here is status 200, not the 302 used by the neighbouring consumers, and the
        // parsed body is never examined.
        if (response.code() == 200) {
            callback.onSuccess(null, "")
        } else {
            // Any non-200 status, redirects included, yields the generic an_error text.
            callback.onError(App.appInstance.getString(R.string.an_error))
        }
    }
}
