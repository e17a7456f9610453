/*
 * Checks the login reply and then chains the account request; any status other than 302 counts as
 * a wrong password, which is reported to the callback and recorded in the shared failed flag.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Response

class LoginResponseChecker(
    private val callback: RequestCallback<*>,
    private val failed: Ref.BooleanRef
) : Function<Response<ResponseBody>, ObservableSource<out Response<ResponseBody>>> {
    override fun apply(it: Response<ResponseBody>): ObservableSource<out Response<ResponseBody>> {
        // Example: a 200 reply reports wrong_pass and sets failed, while a 302 passes silently.
        if (it.code() != 302) {
            callback.onError(App.appInstance.getString(R.string.wrong_pass))
            failed.element = true
        }
        // The account request is returned in both cases, so the chain moves on to its next step
        // even after a reported failure.
        return RestClient.interpalsRetrofitInstance.account().toObservable()
    }
}
