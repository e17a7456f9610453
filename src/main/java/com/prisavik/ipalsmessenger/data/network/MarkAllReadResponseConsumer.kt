/*
 * Reads only the status of the mark-all-read reply and ignores its body, then reports either a
 * localized confirmation or a server_might_be_down error.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 200 OK
 */
class MarkAllReadResponseConsumer(private val callback: RequestCallback<Any>) :
    Consumer<Response<ResponseBody>> {
    override fun accept(response: Response<ResponseBody>) {
        // Only exactly 200 succeeds, so a 302 or a 204 goes to the error branch.
        if (response.code() == 200) {
            val msg = App.appInstance.getString(R.string.marked_all_read)
            callback.onSuccess(null, msg)
        } else {
            callback.onError(App.appInstance.getString(R.string.server_might_be_down))
        }
    }
}
