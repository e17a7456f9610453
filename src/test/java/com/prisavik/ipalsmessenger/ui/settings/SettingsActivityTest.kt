/*
 * Robolectric tests that drive SettingsActivity through its views and check what each control
 * changes outside the screen. A theme or language change must show the restart warning and bring
 * the main screen back through LoginActivity. The notification switch must send start and stop
 * intents to InterpalsWebsocketService, and the profile-view tone button must write a notification
 * channel and open its system settings. Two buttons must open ProfileView and LicensesActivity.
 * Each test builds a fresh activity with settings(), and the tests that need a session call logIn
 * first.
 */
package com.prisavik.ipalsmessenger.ui.settings

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.service.InterpalsWebsocketService
import com.prisavik.ipalsmessenger.ui.licenses.LicensesActivity
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.open
import com.prisavik.ipalsmessenger.ui.login.LoginActivity
import com.prisavik.ipalsmessenger.ui.messages.MessagesActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import com.prisavik.ipalsmessenger.ui.startedServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class SettingsActivityTest : AppTest() {

    /**
     * Read when the test instance is created, which JUnit does once per test method, so
     * restoreLocale can undo any change to the default locale made during that test.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity's views
     * are laid out and can be clicked.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** Back on the main screen after a change in Settings: it restarts through the login screen, which goes on with the stored session. */
    private fun restartFromMain(change: (SettingsActivity) -> Unit): LoginActivity {
        logIn("anna")
        // The main screen is built before Settings so it already exists when the change is made
        // and can react when it comes back to the front.
        val main = Robolectric.buildActivity(MessagesActivity::class.java).setup()
        val settings = settings()
        change(settings)
        // Runs what the change posted to the main looper before the warning's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.textRestartWarning).visibility)
        // Pausing and resuming the main activity imitates returning to it; the restart is then
        // read as the next activity it started.
        main.pause().resume()
        val restart = shadowOf(main.get()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, restart.component!!.className)
        // The restart intent itself is fed to the new LoginActivity, so that activity starts with
        // whatever the main screen put in it.
        return Robolectric.buildActivity(LoginActivity::class.java, restart).setup().get()
    }

    @Test
    fun theLightThemeRestartsTheAppInIt() {
        val login = restartFromMain { it.findViewById<RadioButton>(R.id.radioButtonThemeLight).performClick() }
        // The username field's text colour serves as proof that the restarted LoginActivity was
        // inflated with the light theme.
        assertEquals(ContextCompat.getColor(login, R.color.blueColorText), login.findViewById<TextInputEditText>(R.id.fieldUsername).currentTextColor)
    }

    @Test
    fun aLanguageRestartsTheAppInIt() {
        // Position 1 of the language spinner is expected to be German: both the stored preference
        // and the new activity's configuration must read de.
        val login = restartFromMain { it.findViewById<AppCompatSpinner>(R.id.languageSpinner).setSelection(1) }
        assertEquals("de", Prefs.getLanguage())
        assertEquals("de", login.resources.configuration.locale.language)
    }

    @Test
    fun notificationSwitchesStartAndStopTheWebsocketService() {
        logIn("anna")
        // Both notification kinds start off, so the first click of the new-message switch is the
        // one that turns notifications on.
        Prefs.setNewMessageNotificationsEnabled(false)
        Prefs.setProfileViewNotificationsEnabled(false)
        val newMessages = settings().findViewById<Switch>(R.id.switchNewMessageNotifications)
        // Takes the latest intent aimed at the websocket service, so intents started for other
        // services do not count.
        val websocket = { startedServices().last { it.component?.className == InterpalsWebsocketService::class.java.name } }

        newMessages.performClick()
        val start = websocket()
        assertEquals("ws_start_foreground", start.action)
        // The service is run by hand with the start intent; startIds 1 and then 2 imitate two
        // deliveries to one instance.
        val service = Robolectric.buildService(InterpalsWebsocketService::class.java, start).create().startCommand(0, 1)
        assertTrue(InterpalsWebsocketService.serviceIsRunning)

        newMessages.performClick()
        val stop = websocket()
        assertEquals("ws_stop_foreground", stop.action)
        // withIntent replaces the intent on the same controller, so the stop command reaches the
        // instance that was started.
        service.withIntent(stop).startCommand(0, 2)
        assertFalse(InterpalsWebsocketService.serviceIsRunning)
        assertFalse(Prefs.isNewMessageNotificationsEnabled())
    }

    @Test
    fun theProfileViewToneButtonSetsUpItsChannelFromItsOwnSettings() {
        val tone = Uri.parse("content://media/internal/audio/media/7")
        // The tone is stored before the activity exists, so the channel's sound can only come from
        // the profile-view settings.
        Prefs.setProfileViewNotificationToneUri(tone)
        val settings = settings()
        // After this click the channel must have lights off and vibration on, so the tone button
        // has to build the channel from the checkbox states at that moment.
        settings.findViewById<CheckBox>(R.id.checkboxLightProfileViewNotification).performClick()
        settings.findViewById<View>(R.id.buttonProfileViewNotificationTone).performClick()

        // Notification channels need API 26 or later; the same id, profile_view, must appear as
        // the channel extra of the settings intent.
        val channel = (settings.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel("profile_view")
        assertEquals(tone, channel.sound)
        assertFalse(channel.shouldShowLights())
        assertTrue(channel.shouldVibrate())
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, opened.action)
        assertEquals("profile_view", opened.getStringExtra(Settings.EXTRA_CHANNEL_ID))
    }

    @Test
    fun messageTheDeveloperOpensTheDevelopersProfile() {
        logIn("anna")
        val settings = settings()
        settings.findViewById<View>(R.id.btnSendMsgToDev).performClick()
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(ProfileView::class.java.name, opened.component!!.className)
        // ProfileView is opened from the username extra alone, and waitUntil polls until its
        // profile has loaded.
        val profile = open(ProfileView::class.java, "username" to opened.getStringExtra("username")!!)
        waitUntil { profile.profile != null }
        // The developer's account is expected to have uid 1000.
        assertEquals("1000", profile.profile!!.userInfo.uid)
    }

    @Test
    fun licensesShowsItsFourTexts() {
        val settings = settings()
        settings.findViewById<View>(R.id.btnLicenses).performClick()
        // The intent that Settings started is handed to a real LicensesActivity so the check runs
        // on its own layout.
        val licenses = Robolectric.buildActivity(LicensesActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // Each of the four TextViews must show exactly the text of its string resource.
        mapOf(R.id.licenses to R.string.licenses_text, R.id.licenses2 to R.string.licenses_text_2,
            R.id.licenses3 to R.string.licenses_text_3, R.id.licenses4 to R.string.licenses_text_4).forEach { (view, text) ->
            assertEquals(licenses.getString(text), licenses.findViewById<TextView>(view).text.toString())
        }
    }
}
