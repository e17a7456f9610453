/*
 * Judges album removal by status code alone: success is delivered with null data and an empty
 * message, and any other status sends the generic an_error text.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * A 302 redirect means the album was removed.
 */
class RemoveAlbumResponseConsumer(private val callback: RequestCallback<Any>) :
    Consumer<Response<ResponseBody>> {
    override fun accept(response: Response<ResponseBody>) {
        // Example: a 200 reply is reported as an error even when its body is a normal page.
        if (response.code() == 302) {
            callback.onSuccess(null, "")
        } else {
            val err = App.appInstance.getString(R.string.an_error)
            callback.onError(err)
        }
    }
}
