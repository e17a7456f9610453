/*
 * Handles a fast-login stream failure: sends a connection error unless FastLoginMapper already
 * reported one through the shared flag, and logs the throwable with Timber in every case.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import timber.log.Timber

internal class FastLoginErrorConsumer (private val hasError: Ref.BooleanRef,
                                       private val callback: RequestCallback<*>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (!hasError.element) {
            callback.onError(App.appInstance.getString(R.string.connection_error))
        }
        Timber.e(throwable)
    }
}
