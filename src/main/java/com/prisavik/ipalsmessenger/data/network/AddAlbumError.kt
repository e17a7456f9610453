/*
 * Maps any failure of the add-album stream, whatever the throwable, to the localized connection
 * error message sent through the callback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

internal class AddAlbumError(private val callback: RequestCallback<Any>): Consumer<Throwable> {
    override fun accept(e: Throwable) {
        val result = App.appInstance.getString(R.string.connection_error)
        callback.onError(result)
    }
}
