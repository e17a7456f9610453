/*
 * Follows the register button from the login screen into the register activity and checks that its
 * web view loads the stub site's root address. Then it calls the page client's onPageStarted by
 * hand: the root page leaves the activity open, while the invite page shows the activation toast
 * and finishes the activity.
 */
package com.prisavik.ipalsmessenger.ui.register

import android.view.View
import android.webkit.WebView
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.login.LoginActivity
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
        // The intent the login screen started is used to build the register activity, so its
        // extras are the ones the app sends.
        val intent = shadowOf(login).nextStartedActivity
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        val web = activity.findViewById<WebView>(R.id.webView)
        assertEquals(SiteServer.url(), shadowOf(web).lastLoadedUrl)

        // Robolectric loads no pages, so page events are fired straight on the client the activity
        // set.
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, SiteServer.url(), null)
        assertFalse(activity.isFinishing)
        // Where the site's sign-up form leads once sent.
        client.onPageStarted(web, SiteServer.url() + "getting-started/invite", null)
        assertEquals(activity.getString(R.string.activate_your_account), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
