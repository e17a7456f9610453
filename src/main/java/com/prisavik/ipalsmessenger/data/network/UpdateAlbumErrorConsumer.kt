/*
 * RxJava error Consumer that reports the connection_error text to the callback for any Throwable,
 * without inspecting it.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

class UpdateAlbumErrorConsumer(private val callback: RequestCallback<Any>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }

}
