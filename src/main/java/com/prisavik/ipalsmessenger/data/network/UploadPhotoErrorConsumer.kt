/*
 * RxJava error Consumer that logs the failure, then reports connection_error to the callback
 * whatever the Throwable was.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

class UploadPhotoErrorConsumer(private val callback: RequestCallback<Any>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // The stack trace goes to standard error only, and the callback still gets just the
        // generic text.
        throwable.printStackTrace()
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }
}
