/*
 * Tests the main messages screen's drawer against the local site, on a screen 1200dp high: log
 * out, go offline, the must-activate dialog for an unverified account, renewal of an expired
 * session, and the remove-ads entry driven by two Config flags. Each test logs in, builds
 * MessagesActivity through main() and checks both the site's sessions and the stored prefs.
 * stoppedService() scans the started-service intents for a stop request to the websocket service.
 */
package com.prisavik.ipalsmessenger.ui

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.Config
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.service.InterpalsWebsocketService
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.login.LoginActivity
import com.prisavik.ipalsmessenger.ui.messages.MessagesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.shadows.ShadowDialog

/** The main screen's drawer: log out, go offline, the unverified account, the session renewal and the remove-ads entry. */
@RoboConfig(qualifiers = "h1200dp")
class DrawerActivityTest : AppTest() {

    /**
     * The Config flags are global; one test sets them, so they are reset after every test to keep
     * them from leaking into later ones.
     */
    @After
    fun noPurchase() {
        Config.canDoInAppPurchase = false
        Config.isAdFreePurchased = false
    }

    private fun main() = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()

    /**
     * Reads the started-service intents through startedServices, which drains them, so a second
     * call only sees intents started since.
     */
    private fun stoppedService() = startedServices().any {
        it.component?.className == InterpalsWebsocketService::class.java.name && it.action == "ws_stop_foreground"
    }

    @Test
    fun logOutEndsTheSessionClearsTheCredentialsAndShowsTheLoginScreen() {
        logIn("anna")
        val activity = main()
        activity.tapDrawerItem(activity.getString(R.string.logout))
        // Log out ends by starting LoginActivity, after the site call finishes.
        waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        // The site's sessions map holds usernames as values, so no value anna means no live
        // session.
        assertFalse(SiteServer.state.sessions.containsValue("anna"))
        assertNull(Prefs.username())
        assertNull(Prefs.password())
        assertNull(Prefs.currentUser())
        assertTrue(stoppedService())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun goOfflineEndsTheSessionAndClosesButKeepsTheCredentials() {
        logIn("anna")
        val activity = main()
        activity.tapDrawerItem(activity.getString(R.string.go_offline))
        waitUntil { activity.isFinishing }
        assertFalse(SiteServer.state.sessions.containsValue("anna"))
        // Going offline keeps the password and the stored user, so the app can sign in again
        // later.
        assertEquals("anna123", Prefs.password())
        assertEquals("anna", Prefs.currentUser()!!.username)
        assertTrue(stoppedService())
    }

    @Test
    fun anUnverifiedAccountGetsTheMustActivateDialog() {
        // newbie's account is not activated on the site.
        logIn("newbie")
        val first = main()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(first.getString(R.string.must_activate_account), dialog.contentView!!.text.toString())
        // No logout text view sits directly in a RecyclerView, so the drawer list has no logout
        // row for this account.
        assertTrue(first.textViews(first.getString(R.string.logout)).none { it.parent is RecyclerView })
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // The dialog's positive button only closes the screen.
        assertTrue(first.isFinishing)

        val second = main()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        // The negative button starts the login screen and clears the stored username.
        assertEquals(LoginActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        assertNull(Prefs.username())
    }

    @Test
    fun anExpiredSessionIsRenewedAndTheThreadsReload() {
        // The cookies from before expiry, for comparison after renewal.
        val old = logIn("anna").sessionBody.cookies
        SiteServer.expireSession("anna")
        val activity = main()
        // The threads load at all only if the expired session was renewed first.
        waitUntil { (activity.findViewById<RecyclerView>(R.id.recyclerViewMessages)?.adapter?.itemCount ?: 0) > 0 }
        assertTrue(SiteServer.state.sessions.containsValue("anna"))
        // The stored user now holds the new session's cookies.
        assertNotEquals(old, Prefs.currentUser()!!.sessionBody.cookies)
    }

    @Test
    fun withoutBillingThereIsNoRemoveAdsEntryAndAdsStayOn() {
        logIn("anna")
        val activity = main()
        // Exactly one logout row shows that the drawer is built, so the missing remove-ads entry
        // is not a drawer that never loaded.
        assertEquals(1, activity.textViews(activity.getString(R.string.logout)).size)
        assertTrue(activity.textViews(activity.getString(R.string.remove_ads)).isEmpty())
        assertFalse(Config.canDoInAppPurchase)
        assertFalse(Config.isAdFreePurchased)
    }

    @Test
    fun removeAdsIsOfferedOnlyWhenPurchasesWorkAndAdFreeIsNotOwned() {
        logIn("anna")
        // What billing would report where it exists; set by this test only.
        Config.canDoInAppPurchase = true
        // With purchases possible and ad-free not owned, the entry shows exactly once.
        val offered = main()
        assertEquals(1, offered.textViews(offered.getString(R.string.remove_ads)).size)
        Config.isAdFreePurchased = true
        // A new screen reads ad-free as owned and leaves the entry out.
        val owned = main()
        assertTrue(owned.textViews(owned.getString(R.string.remove_ads)).isEmpty())
    }
}
