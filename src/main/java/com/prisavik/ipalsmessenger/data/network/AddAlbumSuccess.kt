/*
 * Decides the add-album outcome from the HTTP status alone, and the response body is never read.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

internal class AddAlbumSuccess(private val callback: RequestCallback<Any>): Consumer<Response<ResponseBody>> {
    override fun accept(response: Response<ResponseBody>) {
        // A 302 redirect counts as success. Any other code, including 200, is reported as a
        // generic localized error.
        if(response.code() == 302){
            callback.onSuccess(null, "")
        } else {
            val result = App.appInstance.getString(R.string.an_error)
            callback.onError(result)
        }
    }
}
