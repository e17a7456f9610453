/*
 * Maps any failure of the bookmark stream, ignoring the throwable's details, to the localized
 * connection error text for the callback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

internal class BookmarkError(private val callback: RequestCallback<Any>): Consumer<Throwable> {
    override fun accept(e: Throwable) {
        val result = App.appInstance.getString(R.string.connection_error)
        callback.onError(result)
    }
}
