/*
 * Reports a login stream error to the callback as a connection error unless the shared failed flag
 * shows that an error was already reported, and logs the throwable in both cases.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import timber.log.Timber

class LoginErrorConsumer(
    private val failed: Ref.BooleanRef,
    private val callback: RequestCallback<*>
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // LoginResponseChecker sets failed to true after a wrong-password reply, so one attempt
        // does not get two error messages.
        if (!failed.element) {
            callback.onError(App.appInstance.getString(R.string.connection_error))
        }
        Timber.e(e)
    }
}
