/*
 * Checks the delete-or-block response and reports failure as an unknown error, then sets a flag
 * shared with the success and error consumers so they skip their own messages.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.InterpalsRequestResponse
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal class DeleteOrBlockThreadMapper(
    private val callback: RequestCallback<Any>,
    private val hasError: Ref.BooleanRef
) : Function<Response<InterpalsRequestResponse>, Unit> {

    @Throws(Exception::class)
    override fun apply(response: Response<InterpalsRequestResponse>) {
        // A null body, null success or any value but 1, such as 0, is a failure.
        if (response.body()?.success == null || response.body()!!.success != 1) {
            callback.onError(App.appInstance.getString(R.string.unknown_error))
            hasError.element = true
        }
    }
}
