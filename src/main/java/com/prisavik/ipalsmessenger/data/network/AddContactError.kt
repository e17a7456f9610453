/*
 * Reports an add-contact stream failure unless an error has already been reported, and logs the
 * throwable in both cases.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

import timber.log.Timber

internal class AddContactError(private val errorReported: Ref.BooleanRef, private val callback: RequestCallback<*>): Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // AddContactParser sets this flag when the server body carries an error, which keeps the
        // callback from getting a second onError.
        if(!errorReported.element) {
            val result = App.appInstance.getString(R.string.connection_error)
            callback.onError(result)
        }
        Timber.e(e)
    }
}
