/*
 * Turns any failure of the about-me edit stream into a connection-error message on the callback;
 * the throwable itself is neither inspected nor logged.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer

internal class EditAboutMeErrorConsumer(private val callback: RequestCallback<Any>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }
}
