/*
 * Judges the photo edit by HTTP status alone: a 302 reports success with the updated message, and
 * any other code, even 200, reports a generic error.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

internal class EditPhotoResponseConsumer(private val callback: RequestCallback<Any>) : Consumer<Response<ResponseBody>> {
    @Throws(Exception::class)
    override fun accept(response: Response<ResponseBody>) {
        // The response body is never read here, so its content cannot change the outcome.
        val code = response.code()
        if (code == 302) {
            // A 302 redirect is treated as a successful update
            callback.onSuccess(null, App.appInstance.getString(R.string.updated))
        } else {
            callback.onError(App.appInstance.getString(R.string.an_error))
        }
    }
}
