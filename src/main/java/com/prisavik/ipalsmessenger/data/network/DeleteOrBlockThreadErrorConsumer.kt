/*
 * Reports a failure of the delete-or-block stream as a connection error, unless the shared
 * hasError flag shows an error was already sent, as DeleteOrBlockThreadMapper does.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class DeleteOrBlockThreadErrorConsumer(
    private val hasError: Ref.BooleanRef,
    private val callback: RequestCallback<Any>
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (!hasError.element) {
            callback.onError(App.appInstance.getString(R.string.connection_error))
        }
    }
}
