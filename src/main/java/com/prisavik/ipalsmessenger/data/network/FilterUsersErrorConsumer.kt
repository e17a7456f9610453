/*
 * Handles a failed filtered-users stream by giving the callback a localized connection-error
 * message, then logging the throwable.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import timber.log.Timber

/**
 * Omit exception and return appropriate message
 */
internal class FilterUsersErrorConsumer(private val callback: RequestCallback<*>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // The callback is told first and logging comes after, so the callback sees the same
        // message whatever the exception type.
        callback.onError(App.appInstance.getString(R.string.connection_error))
        Timber.e(e)
    }
}
