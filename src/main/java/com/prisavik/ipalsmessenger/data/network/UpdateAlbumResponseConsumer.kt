/*
 * Turns an HTTP response into a success or error callback based only on its status code, without
 * reading the response body.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

class UpdateAlbumResponseConsumer(private val callback: RequestCallback<Any>) : Consumer<Response<ResponseBody>> {

    override fun accept(response: Response<ResponseBody>) {
        // A 302 redirect is treated as success
        if (response.code() == 302) {
            // Success passes null and an empty string rather than any confirmation text.
            callback.onSuccess(null, "")
        } else {
            // Any other status, 200 included, reports the generic an_error text.
            callback.onError(App.appInstance.getString(R.string.an_error))
        }
    }


}
