package com.prisavik.ipalsmessenger.data.network

import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import org.jsoup.Jsoup
import retrofit2.Response

class CsrfTokenExtractor(private val csrf: Ref.ObjectRef<String>) :
    Function<Response<ResponseBody>, Unit> {
    override fun apply(it: Response<ResponseBody>) {
        val doc = Jsoup.parse(it.body()!!.string())
        val csrfToken = doc.select("meta[name=csrf-token]").attr("content")
        // The token goes into the shared csrf holder, which LoginRequestMapper reads when sending the
        // login request.
        csrf.element = csrfToken
    }
}
