package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

/**
 * Custom Error Rx Consumer which delivers some generic connection error to the user instead
 * of crashing
 */
class FetchChatSecondErrorConsumer(private val callback: RequestCallback<*>) : Consumer<Throwable> {
    /**
     * Every throwable maps to the one connection_error string. The exception itself is neither
     * logged nor shown.
     */
    override fun accept(e: Throwable) {
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }
}
