/*
 * Reports any failure of the about-me fetch stream to the callback as a connection error, ignoring
 * the throwable's type and not logging it.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer

internal class FetchAboutMeInfoErrorConsumer(private val callback: RequestCallback<*>): Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }

}
