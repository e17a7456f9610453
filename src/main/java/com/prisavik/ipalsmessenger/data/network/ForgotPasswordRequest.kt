/*
 * Builds the forgot-password submit request from the stored email and a token held in a shared
 * mutable reference.
 */
package com.prisavik.ipalsmessenger.data.network

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import kotlin.Unit
import kotlin.jvm.internal.Ref

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Make the request and get a response
 */
internal class ForgotPasswordRequest(private val email: String, private val token: Ref.ObjectRef<String>) : Function<Unit, ObservableSource<out Response<ResponseBody>>> {
    override fun apply(unused: Unit): ObservableSource<Response<ResponseBody>> {

        // The token is read from token.element only when apply runs, so the token extractor must
        // have written it earlier in the same chain.
        return RestClient.interpalsRetrofitInstance.forgot("retrieve", email, token.element).toObservable()
    }
}
