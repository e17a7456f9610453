/*
 * Judges the about-me edit by HTTP status alone: 200 reports success with null data, any other
 * code reports failure, and the body is never read.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

internal class EditAboutMeResponseConsumer(private val callback: RequestCallback<Any>) : Consumer<Response<ResponseBody>> {

    @Throws(Exception::class)
    override fun accept(response: Response<ResponseBody>) {
        val code = response.code()
        // Only exactly 200 counts; a 201, 204 or 302 all go to onError.
        if (code == 200) {
            callback.onSuccess(null, App.appInstance.getString(R.string.edited_about_me))
        } else {
            callback.onError(App.appInstance.getString(R.string.couldnt_edit_about_me))
        }
    }
}
