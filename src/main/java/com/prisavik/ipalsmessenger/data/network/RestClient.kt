package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.prefs.Prefs

import io.reactivex.schedulers.Schedulers

import java.util.Collections

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit services and cookie jars. The site's base URL is read once, when this object is
 * initialised, from the system property `ipals.siteUrl` (default `https://www.interpals.net/`);
 * tests and the start command set it to the local replacement server before the app runs.
 */
object RestClient {

    private val siteUrl: String = System.getProperty("ipals.siteUrl", "https://www.interpals.net/")

    @Volatile
    private var shouldNotEncode = false

    /**
     * While set, form field names go out with literal brackets (photos[], description[<pid>]).
     */
    fun setShouldNotEncode(value: Boolean) {
        shouldNotEncode = value
    }

    val interpalsCookieJar = InterpalsCookieJar()

    val messengerCookieJar = InterpalsCookieJar()

    /** The companion server's base URL, as currently stored. */
    val baseUrl: String
        get() = Prefs.baseUrl()

    // Redirects are not followed: the consumers judge 301 and 302 themselves.
    val interpalsRetrofitInstance: InterpalsApi = Retrofit.Builder()
            .baseUrl(siteUrl)
            .client(OkHttpClient.Builder()
                    .cookieJar(interpalsCookieJar)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .addInterceptor { chain ->
                        val request = chain.request()
                        val form = request.body() as? FormBody
                        if (!shouldNotEncode || form == null) return@addInterceptor chain.proceed(request)
                        val text = (0 until form.size()).joinToString("&") {
                            form.encodedName(it).replace("%5B", "[").replace("%5D", "]") + "=" + form.encodedValue(it)
                        }
                        chain.proceed(request.newBuilder().method(request.method(), RequestBody.create(form.contentType(), text)).build())
                    }
                    .build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(InterpalsApi::class.java)

    private val messengerClient = OkHttpClient.Builder().cookieJar(messengerCookieJar).build()

    /** Built on each use, so a changed base URL pref takes effect; the HTTP client is shared. */
    val messengerRetrofitInstance: MessengerApi
        get() = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(messengerClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MessengerApi::class.java)

    /**
     * One list of cookies, `_cookies`. It keeps what
     * responses set (a cookie replaces one of the same name) and sends all it holds, whatever
     * their domain.
     */
    class InterpalsCookieJar : CookieJar {
        @JvmField
        val _cookies: MutableList<Cookie> = Collections.synchronizedList(ArrayList())

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            synchronized(_cookies) {
                _cookies.removeAll { held -> cookies.any { it.name() == held.name() } }
                _cookies.addAll(cookies)
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(_cookies) { ArrayList(_cookies) }
    }
}
