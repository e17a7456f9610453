/*
 * Runs the websocket service through LiveAppTest against the local site: started by login,
 * reconnecting after the site closes the socket, stopped for good by the stop action, and turning
 * new messages and profile views into notifications. Results arrive asynchronously, so the tests
 * wait with waitUntil on socket counts or notification text. Delayed work runs when idleFor
 * advances the main looper clock. Notifications are looked up by thread id through notification(),
 * and a reply is sent through SendMessageService with a RemoteInput result.
 */
package com.prisavik.ipalsmessenger.service

import android.app.Notification
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.chat.ChatActivity
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.login.LoginActivity
import com.prisavik.ipalsmessenger.utils.ServiceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class WebsocketServiceTest : LiveAppTest() {

    /**
     * Null when there is no notification or it has no main text, so assertions can compare against
     * null.
     */
    private fun text(n: Notification?) = n?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun loginStartsServiceThatConnectsAndReconnects() {
        // Logs in through the real login screen, so the service under test is the one the login
        // starts.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextInputEditText>(R.id.fieldUsername).setText("anna")
        login.findViewById<TextInputEditText>(R.id.fieldPassword).setText("anna123")
        login.findViewById<AppCompatButton>(R.id.buttonLogin).performClick()
        waitUntil { Prefs.currentUser() != null }
        // Pulls started-service intents until the websocket service's, skipping any others, and
        // runs the service with it. first throws if none was started.
        startService(generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == InterpalsWebsocketService::class.java.name })
        val shadow = shadowOf(service!!.get())
        // The foreground notification has id 1 and names the logged-in user.
        assertEquals(1, shadow.lastForegroundNotificationId)
        assertEquals("Logged in as anna", text(shadow.lastForegroundNotification))

        // The site closes the socket: the service closes its side (none stays half-open) and connects again 5 s later.
        synchronized(SiteServer.state) { SiteServer.state.sockets["anna"]!!.single() }.close(1000, null)
        waitUntil { sockets() == 0 }
        // Each pass advances the clock by one second, so the delayed reconnect runs after a few
        // passes without real waiting.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); sockets() == 1 }
    }

    @Test
    fun stopActionClosesTheSocketForGood() {
        logIn("anna"); startService()
        // This only records a start intent; the test hands that intent to the running service's
        // onStartCommand itself.
        ServiceUtils.stopWebSocketService(app)
        service!!.get().onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        waitUntil { sockets() == 0 }
        // Ten seconds of clock, past the reconnect delay, with short real sleeps for background
        // work, to show that no reconnect comes.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(50) }
        assertEquals(0, sockets())
        assertFalse(InterpalsWebsocketService.serviceIsRunning)
    }

    @Test
    fun newMessageNotifiesUnlessOpenMutedOrOff_tapOpensChat() {
        logIn("anna"); startService()
        val ben = messageFrom("ben", "Hallo Anna")
        // The notification's text is the message itself.
        assertEquals("Hallo Anna", text(notification(ben)))

        // Builds the chat from the notification's own content intent, so the intent a tap would
        // send is the one tested.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(notification(ben)!!.contentIntent).savedIntent).setup()
        // Opening the chat clears that thread's notification and marks it active; a second message
        // from ben then posts nothing.
        assertNull(notification(ben))
        assertEquals(ben, Prefs.activeThreadId())
        messageFrom("ben", "Noch da?")
        assertNull(notification(ben))
        // A tone set and then removed in the chat: the contact's channel stays, the default one serves again.
        for (i in listOf(0, 2)) {
            chat.get().findViewById<View>(R.id.chatSettings).performClick()
            (ShadowDialog.getLatestDialog() as MaterialDialog).let { it.onItemSelected(it, View(app), i, it.items!![i], false) }
        }
        // After the chat pauses, ben's next message notifies again, on the default new_msg
        // channel.
        chat.pause()
        assertEquals("new_msg", notification(messageFrom("ben", "Hallo?"))!!.channelId)

        // A muted entry for carla suppresses her messages.
        Prefs.setCustomNotificationUriForUser("carla", null, true)
        assertNull(notification(messageFrom("carla", "psst")))
        Prefs.setNewMessageNotificationsEnabled(false)
        // The global switch off suppresses messages from anyone.
        assertNull(notification(messageFrom("filip", "ciao")))
    }

    @Test
    fun replyFromNotificationIsSent() {
        logIn("anna"); startService()
        val ben = messageFrom("ben", "Wie geht's?")
        // The first action carries the RemoteInput for a reply.
        val action = notification(ben)!!.actions[0]
        val reply = shadowOf(action.actionIntent).savedIntent
        // The reply text is stored under key_text_reply as a RemoteInput result; the sent text
        // checked below shows SendMessageService reads it.
        android.app.RemoteInput.addResultsToIntent(action.remoteInputs, reply, Bundle().apply { putCharSequence("key_text_reply", "Gut, danke") })
        Robolectric.buildService(SendMessageService::class.java, reply).create().startCommand(0, 1)
        // The thread's notification text is replaced by the sent confirmation once the reply goes
        // out.
        waitUntil { text(notification(ben)) == app.getString(R.string.your_reply_has_been_sent) }
        // The site's thread ends with the reply.
        assertEquals("Gut, danke", synchronized(SiteServer.state) { SiteServer.state.threads.first { it.id == ben }.msgs.last().text })
    }

    @Test
    fun newProfileViewsNotifyWhileSwitchedOn() {
        logIn("anna"); startService()
        // A lambda, so each call reads the profile-view notifications posted so far, sorted for
        // comparison.
        val viewed = { notifications.allNotifications.filter { it.channelId == "profile_view" }.mapNotNull { text(it) }.sorted() }
        // The site's existing views of anna's profile, by ben and emi, notify once the service
        // runs.
        waitUntil { viewed() == listOf("ben viewed your profile", "emi viewed your profile") }
        // Cleared so that later checks see only new views.
        notificationManager.cancelAll()

        Prefs.setProfileViewNotificationsEnabled(false)
        SiteServer.addProfileView("kaito", "anna")
        // Fifteen minutes of clock with the switch off posts nothing for kaito's new view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        assertEquals(emptyList<String>(), viewed())
        Prefs.setProfileViewNotificationsEnabled(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        // Once the switch is on and the clock moves again, kaito's view, held back while off, is
        // posted.
        waitUntil { viewed() == listOf("kaito viewed your profile") }
    }
}
