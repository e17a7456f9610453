package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

/**
 * The message is read through a shared ref at error time, so text stored there before the failure
 * is what gets reported.
 */
class SendMessageErrorHandler(val errorRef: Ref.ObjectRef<String>, val callback: RequestCallback<*>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Report the stored error message if one was set, otherwise a generic connection error
        if (errorRef.element.length > 0) {
            callback.onError(errorRef.element)
        } else {
            callback.onError(App.appInstance.getString(R.string.connection_error))
        }
    }
}
