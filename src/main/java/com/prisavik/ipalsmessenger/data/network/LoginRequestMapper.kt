package com.prisavik.ipalsmessenger.data.network

import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Response

class LoginRequestMapper(
    private val username: String,
    private val password: String,
    private val csrf: Ref.ObjectRef<String>
) : Function<Unit, ObservableSource<out Response<ResponseBody>>> {
    override fun apply(it: Unit): ObservableSource<out Response<ResponseBody>> {
        // csrf.element is read when apply runs, not at construction, so the token stored into the
        // same holder beforehand is sent.
        return RestClient.interpalsRetrofitInstance.login(
            username,
            password,
            csrf.element
        ).toObservable()

    }
}
