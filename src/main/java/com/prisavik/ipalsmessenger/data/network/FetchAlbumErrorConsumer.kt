package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

/**
 * Custom Error Rx Consumer which delivers some generic connection error to the user instead
 * of crashing and logs the error
 */
class FetchAlbumErrorConsumer(private val callback: RequestCallback<*>) : Consumer<Throwable> {
    /**
     * Every failure, whatever its type, reaches the user as the same connection_error text. The
     * stack trace is only printed.
     */
    override fun accept(e: Throwable) {
        e.printStackTrace()
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }
}
