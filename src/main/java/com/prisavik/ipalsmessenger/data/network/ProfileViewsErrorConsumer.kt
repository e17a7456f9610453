/*
 * Reports any profile-views stream error as the localized connection_error text; the throwable is
 * neither logged nor forwarded.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer

class ProfileViewsErrorConsumer(private val callback: RequestCallback<*>) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        val err = App.appInstance.getString(R.string.connection_error)
        callback.onError(err)
    }
}
