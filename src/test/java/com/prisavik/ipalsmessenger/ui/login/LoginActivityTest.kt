/*
 * Exercises the login screen as the app's entry point. start() resolves the package's launch
 * intent, checks that it names LoginActivity and builds that activity. Tests fill the username and
 * password fields, submit by button or keyboard action, and check that MessagesActivity starts,
 * what Prefs stores and which sessions the stub SiteServer holds. State stored before start(),
 * such as the theme, the username or a current user with or without cookies, decides between
 * showing the form, a fast login and a full login. A direct RequestHelper.fastLogin call and the
 * forgot-password dialogs are covered as well.
 */
package com.prisavik.ipalsmessenger.ui.login

import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.request.SessionBody
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.messages.MessagesActivity
import com.prisavik.ipalsmessenger.ui.snackbarText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginActivityTest : AppTest() {

    /** The launcher activity of the manifest, as Android starts it. */
    private fun start(): LoginActivity {
        // Asserting the application is App shows the test runs with the app's own Application
        // class.
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        // The intent comes from the manifest, so if the launcher activity changes the next
        // assertion fails instead of the tests quietly running on another screen.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
    }

    private fun LoginActivity.field(id: Int) = findViewById<TextInputEditText>(id)

    /**
     * Robolectric's nextStartedActivity removes the start it returns, so each call looks at the
     * next recorded start; the result is false when none was recorded.
     */
    private fun LoginActivity.openedMain() = shadowOf(this).nextStartedActivity?.component?.className == MessagesActivity::class.java.name

    @Test
    fun startShowsTheLoginFormInTheStoredTheme() {
        // The theme is stored before start() so the activity reads it while it is created. The
        // password field's text colour then equals blueColorText.
        Prefs.setTheme(Theme.LIGHT.theme)
        val activity = start()
        assertEquals(View.VISIBLE, activity.field(R.id.fieldUsername).visibility)
        assertEquals(ContextCompat.getColor(activity, R.color.blueColorText), activity.field(R.id.fieldPassword).currentTextColor)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.buttonLogin).visibility)
    }

    @Test
    fun loginWithRightPasswordOpensMainScreen() {
        val activity = start()
        activity.field(R.id.fieldUsername).setText("anna")
        activity.field(R.id.fieldPassword).setText("anna123")
        activity.findViewById<View>(R.id.buttonLogin).performClick()
        // Login finishes asynchronously; the wait ends once MessagesActivity has been started.
        waitUntil { activity.openedMain() }
        assertEquals("anna", Prefs.currentUser()!!.username)
    }

    @Test
    fun keyboardDoneLogsIn() {
        val activity = start()
        activity.field(R.id.fieldUsername).setText("carla")
        activity.field(R.id.fieldPassword).setText("carla123")
        // IME_ACTION_DONE on the password field submits the form just like the button.
        activity.field(R.id.fieldPassword).onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { activity.openedMain() }
        assertEquals("carla", Prefs.username())
        // The stub server now holds a session mapped to carla.
        assertTrue(SiteServer.state.sessions.containsValue("carla"))
    }

    @Test
    fun anEmptyFieldShowsCannotBeEmptyOnIt() {
        val activity = start()
        val empty = activity.getString(R.string.cannot_be_empty)
        // The first click, with both fields empty, must put the error on the username field. The
        // second click, with a username, must put it on the password field.
        activity.findViewById<View>(R.id.buttonLogin).performClick()
        assertEquals(empty, activity.field(R.id.fieldUsername).error)
        activity.field(R.id.fieldUsername).setText("anna")
        activity.findViewById<View>(R.id.buttonLogin).performClick()
        assertEquals(empty, activity.field(R.id.fieldPassword).error)
        // Validation stops the login before any request creates a session on the site.
        assertTrue(SiteServer.state.sessions.isEmpty())
    }

    @Test
    fun wrongPasswordShowsTheErrorInASnackbar() {
        // A username is stored first so the test can show that a failed login clears it.
        Prefs.setUsername("anna")
        val activity = start()
        activity.field(R.id.fieldUsername).setText("anna")
        activity.field(R.id.fieldPassword).setText("wrong")
        activity.findViewById<View>(R.id.buttonLogin).performClick()
        waitUntil { activity.snackbarText() != null }
        assertEquals(activity.getString(R.string.wrong_pass), activity.snackbarText())
        assertNull(Prefs.username())
        assertTrue(SiteServer.state.sessions.isEmpty())
    }

    @Test
    fun aStoredSessionGoesStraightToTheMainScreen() {
        // logIn stores a session, so start() opens the main screen during setup and needs no wait.
        logIn("anna")
        val activity = start()
        assertTrue(activity.openedMain())
        // The stored username is still filled into the form.
        assertEquals("anna", activity.field(R.id.fieldUsername).text.toString())
    }

    @Test
    fun withoutSessionCookiesFastLoginFallsBackToAFullLogin() {
        val user = logIn("anna")
        // An empty SessionBody leaves the stored user without cookies, so the fast path cannot be
        // used.
        Prefs.setCurrentUser(user.copy(sessionBody = SessionBody()))
        val activity = start()
        waitUntil { activity.openedMain() }
        assertTrue(Prefs.currentUser()!!.sessionBody.cookies.isNotEmpty())
        // New cookies that differ from the old ones show that a full login ran and its session was
        // stored.
        assertNotEquals(user.sessionBody.cookies, Prefs.currentUser()!!.sessionBody.cookies)
    }

    @Test
    fun storedCredentialsWithoutAStoredUserLogInAgain() {
        logIn("anna")
        // Only the stored user is cleared; the credentials from logIn stay and drive a new login.
        Prefs.setCurrentUser(null)
        val activity = start()
        waitUntil { activity.openedMain() }
        assertEquals("anna", Prefs.currentUser()!!.username)
    }

    @Test
    fun fastLoginRebuildsTheUserFromTheStoredSession() {
        logIn("ben")
        var user: LoggedInUser? = null
        // Calls fastLogin directly. The callback keeps the user on success and ignores errors, so
        // a failure shows up as the wait condition never being met.
        RequestHelper.fastLogin(object : RequestCallback<LoggedInUser> {
            override fun onSuccess(data: LoggedInUser?, message: String) { user = data }
            override fun onError(message: String) {}
            override fun onCompleted() {}
        })
        waitUntil { user != null }
        // The rebuilt user carries ben's uid from the stub server, not just the stored name.
        assertEquals(SiteServer.state.users["ben"]!!.uid, user!!.uid)
        assertEquals("ben", user!!.username)
    }

    @Test
    fun forgotPasswordShowsTheSiteAnswerInADialog() {
        val activity = start()
        activity.findViewById<View>(R.id.buttonForgotYourPassword).performClick()
        // The first dialog asks for the e-mail address.
        val ask = ShadowDialog.getLatestDialog() as MaterialDialog
        ask.inputEditText!!.setText("anna@example.com")
        ask.getActionButton(DialogAction.POSITIVE).performClick()
        // The answer dialog replaces the asking one. Also waiting for the loading view to be GONE
        // makes sure the request has finished before the answer is read.
        waitUntil { ShadowDialog.getLatestDialog() !== ask && activity.findViewById<View>(R.id.loading).visibility == View.GONE }
        val answer = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Success", answer.titleView.text.toString())
        assertTrue(answer.contentView!!.text.contains("reset your password"))
        // The stub recorded exactly one reset mail, for the address typed in.
        assertEquals(listOf("anna@example.com"), SiteServer.state.resetMails)
    }
}
