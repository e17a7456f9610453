package com.prisavik.ipalsmessenger.ui.register

import android.view.View
import android.webkit.WebView
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.login.LoginActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RegisterActivityTest : AppTest() {

    @Test
    fun reachingTheInvitePageToastsActivateYourAccountAndCloses() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.buttonRegister).performClick()
        val intent = shadowOf(login).nextStartedActivity
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        val web = activity.findViewById<WebView>(R.id.webView)
        assertEquals(SiteServer.url(), shadowOf(web).lastLoadedUrl)

        // The user fills in the sign-up form of that page (#fpSuForm, which the activity's script isolates).
        val http = OkHttpClient.Builder().followRedirects(false).build()
        val form = Jsoup.parse(http.newCall(Request.Builder().url(SiteServer.url()).build()).execute().body()!!.string()).getElementById("fpSuForm")!!
        val body = FormBody.Builder().add("csrf_token", form.select("input[name=csrf_token]").`val`())
            .add("username", "olga").add("email", "olga@example.com").add("password", "olga123").build()
        val next = http.newCall(Request.Builder().url(SiteServer.url() + form.attr("action").substring(1)).post(body).build()).execute().header("Location")!!

        shadowOf(web).webViewClient.onPageStarted(web, SiteServer.url() + next.substring(1), null)
        assertEquals(activity.getString(R.string.activate_your_account), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertFalse(SiteServer.state.users["olga"]!!.verified)
    }
}
