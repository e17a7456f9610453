/*
 * Reports a finished delete-or-block request as success, with a message picked by blockMode,
 * unless the shared hasError flag says DeleteOrBlockThreadMapper already sent an error.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class DeleteOrBlockThreadSuccessConsumer(
    private val hasError: Ref.BooleanRef,
    private val blockMode: Int,
    private val callback: RequestCallback<Any>
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        if (!hasError.element) {
            // Mode 1 means the thread was also blocked
            if (blockMode == 1) {
                callback.onSuccess(null, App.appInstance.getString(R.string.deleted_and_blocked))
            } else {
                // Any blockMode but 1, such as 0 or 2, ends here; data is null in both branches.
                callback.onSuccess(null, App.appInstance.getString(R.string.deleted_thread))
            }
        }
    }
}
