/*
 * Reads the csrf-token meta tag from a fetched page and writes its content into a shared reference
 * for the later forgot-password request.
 */
package com.prisavik.ipalsmessenger.data.network

import io.reactivex.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.ResponseBody

import org.jsoup.Jsoup

import retrofit2.Response

// Turn html to token string
internal class ForgotPasswordTokenExtractor(private val token: Ref.ObjectRef<String>) : Function<Response<ResponseBody>, Unit> {
    override fun apply(response: Response<ResponseBody>) {
        val doc = Jsoup.parse(response.body()!!.string())
        // If several tags match, jsoup returns the content of the first one that has the
        // attribute.
        token.element = doc.select("meta[name=csrf-token]").attr("content")
    }
}
