/*
 * Drives the chat screen for anna's thread with a peer against the local site and the Firestore
 * users collection: first page and header, paging back, the refresh on resume, sending, the BBCode
 * buttons and preview, typing status, the per-contact notification menu and the ad banner. open()
 * logs anna in, builds the intent the chat reads and waits for rows. That intent holds the thread
 * id, a notification id made of the thread id's first six characters, the peer's picture URL and
 * name. Rows are read through row(), so they are scrolled to and laid out before their views are
 * checked, and rowText() reads whichever layout a row shows.
 */
package com.prisavik.ipalsmessenger.ui.chat

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.FirebaseUser
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ChatActivityTest : AppTest() {

    private lateinit var activity: ChatActivity
    private lateinit var screen: ActivityController<ChatActivity>
    /**
     * The site state shared with the server; reads of threads take its lock.
     */
    private val state = SiteServer.state
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerViewChat)
    /**
     * 0 until the list has an adapter, so waits can start before the first load.
     */
    private val count get() = list.adapter?.itemCount ?: 0
    private val content get() = activity.findViewById<EditText>(R.id.content)
    /**
     * Firestore user documents keyed by username.
     */
    private val users get() = FirebaseFirestore.getInstance().collection("users")

    private fun open(peer: String = "ben") {
        logIn("anna")
        // The thread between anna and the peer, read under the site lock.
        val t = synchronized(state) { state.threadBetween("anna", peer) }
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("thread_id", t.id).putExtra("notification_id", t.id.substring(0, 6))
            .putExtra("sender_profile_picture_url", "https://example.com/$peer.png").putExtra("sender_username", peer)
        screen = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        activity = screen.get()
        // Waits for the first page's rows.
        waitUntil { count > 0 }
    }

    /**
     * ben's thread texts in the site's order, read under the lock.
     */
    private fun msgs() = synchronized(state) { state.threadBetween("anna", "ben").msgs.map { it.text } }
    private fun rowText(i: Int): String {
        val r = row(list, i)
        // when (View.VISIBLE) takes the first branch whose layout is visible: the date separator,
        // then the incoming bubble, else the outgoing one.
        val id = when (View.VISIBLE) {
            r.findViewById<View>(R.id.timeSeperatorLayout).visibility -> R.id.timeContent
            r.findViewById<View>(R.id.chatIncomingLayout).visibility -> R.id.incomingContent
            else -> R.id.outgoingContent
        }
        return r.findViewById<TextView>(id).text.toString()
    }

    @Test
    fun openingChatShowsDateRowsMessagesAndHeader() {
        open()
        waitUntil { list.childCount > 0 }
        // The chat opens scrolled to its last row.
        assertEquals(count - 1, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
        val rows = (0 until count).map { row(list, it).findViewById<View>(R.id.timeSeperatorLayout).visibility == View.VISIBLE }
        assertTrue(rows[0])
        // The first page holds four messages besides the date rows.
        assertEquals(4, rows.count { !it })
        // ben's messages come in, anna's go out.
        assertEquals(listOf(true, false, true, true), (0 until count).filter { !rows[it] }
            .map { row(list, it).findViewById<View>(R.id.chatIncomingLayout).visibility == View.VISIBLE })
        val shown = (0 until count).map { rowText(it) }
        // A shown text may carry more before the message, so each site message need only end some
        // row's text.
        assertTrue(msgs().all { m -> shown.any { it.endsWith(m) } })
        assertEquals("ben", activity.findViewById<TextView>(R.id.username).text.toString())
        // The header's status mentions online, in any case.
        assertTrue(activity.findViewById<TextView>(R.id.lastOnline).text.toString().contains("online", true))
    }

    @Test
    fun scrollingUpLoadsOlderMessages() {
        // Twenty-five newer messages push the thread's first message off the first page.
        repeat(25) { SiteServer.sendMessageAs("ben", "anna", "Note $it") }
        open()
        val before = count
        // The thread's opening message is not on the first page.
        assertFalse((0 until count).any { rowText(it) == "Hello! How are you?" })
        waitUntil { list.childCount > 0 }
        list.scrollBy(0, 100000)
        // Scrolling to the bottom and then far up reaches the top row, which asks for the older
        // page.
        list.scrollBy(0, -100000)
        waitUntil { count > before }
        assertTrue((0 until count).any { rowText(it) == "Hello! How are you?" })
    }

    @Test
    fun afterTheOldestPageTheResumeRefreshAddsNewMessagesAndPagingAddsNoCopies() {
        repeat(25) { SiteServer.sendMessageAs("ben", "anna", "Note $it") }
        open()
        val before = count
        waitUntil { list.childCount > 0 }
        list.scrollBy(0, 100000)
        list.scrollBy(0, -100000)
        waitUntil { count > before }
        // The count once the older page is in.
        val all = count
        // Nothing is older than the first message: this page comes back empty.
        list.scrollBy(0, -100000)
        // One second of clock lets the empty older page finish.
        runFor(1000)
        SiteServer.sendMessageAs("ben", "anna", "Still there?")
        // Pause and resume start the refresh that picks up the new message.
        screen.pause().resume()
        waitUntil { count == all + 1 }
        assertTrue(rowText(count - 1).contains("Still there?"))
        list.scrollBy(0, -100000)
        runFor(1000)
        // Scrolling up again leaves the count at all + 1, so no page adds a copy.
        assertEquals(all + 1, count)
    }

    @Test
    fun sendingAppendsMessageAndFailureToasts() {
        open()
        val before = count
        content.setText("Guten Tag")
        activity.findViewById<View>(R.id.buttonSend).performClick()
        waitUntil { count > before }
        assertEquals("Guten Tag", msgs().last())
        assertTrue(rowText(count - 1).contains("Guten Tag"))
        // A sent message clears the input.
        assertEquals("", content.text.toString())

        // Logs in again and opens a chat with jonas; the site refuses this send and the toast
        // mentions privacy.
        open("jonas")
        content.setText("Hello?")
        activity.findViewById<View>(R.id.buttonSend).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("privacy") == true }
    }

    @Test
    fun formatButtonsInsertBBCodeAndPreviewRendersIt() {
        open()
        content.requestFocus()
        fun click(id: Int) = activity.findViewById<View>(id).performClick()
        fun input(id: Int, text: String) {
            click(id)
            val d = ShadowDialog.getLatestDialog() as MaterialDialog
            d.inputEditText!!.setText(text)
            d.getActionButton(DialogAction.POSITIVE).performClick()
        }
        // Each button opens its tag at the cursor and keeps the closing tag after it, so later
        // inserts nest inside earlier ones.
        click(R.id.mBtnFormatBold); click(R.id.mBtnFormatItalic); click(R.id.mBtnFormatUnderline)
        // Entry 2 of the size list gives size=24.
        click(R.id.mBtnFormatSize)
        (ShadowDialog.getLatestDialog() as MaterialDialog).let { it.onItemSelected(it, View(activity), 2, it.items!![2], false) }
        click(R.id.mBtnFormatColor)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The color tag is written asynchronously, so the next inserts wait for it.
        waitUntil { content.text.contains("[color=") }
        input(R.id.mBtnFormatInsertPhotoUrl, "http://x/p.png")
        input(R.id.mBtnFormatInsertLink, "http://x")
        input(R.id.mBtnFormatInsertYoutubeLink, "abc")
        click(R.id.mBtnFormatCreateList); click(R.id.mBtnFormatAddListItem); click(R.id.mBtnFormatAddQuote)
        // colorPrimary as six hex digits with alpha masked off: for example 0xFF3F51B5 gives
        // 3F51B5.
        val color = "%06X".format(0xFFFFFF and activity.getColor(R.color.colorPrimary))
        assertEquals("[b][i][u][size=24][color=#$color][img]http://x/p.png[/img][url=http://x] Url Description [/url]" +
            "[youtube]abc[/youtube][list][*][quote][/quote][/list][/color][/size][/u][/i][/b]", content.text.toString())

        content.setText("[b]bold[/b]")
        click(R.id.btnShowPreviewLayout)
        waitUntil { activity.findViewById<FrameLayout>(R.id.previewLayout).visibility == View.VISIBLE }
        // The preview's HTML as last loaded into the WebView.
        val html = shadowOf(activity.findViewById<WebView>(R.id.previewWebView)).lastLoadDataWithBaseURL.data
        // The preview renders the BBCode: the text is there, the tag is not.
        assertTrue(html.contains("bold") && !html.contains("[b]"))
    }

    @Test
    fun typingIsWrittenAndPeerTypingShowsInHeader() {
        // ben's document exists before the chat opens, so the chat can watch it.
        users.document("ben").set(FirebaseUser(uid = "1002", premium = 0, token = ""), SetOptions.merge())
        open()
        val header = activity.findViewById<TextView>(R.id.lastOnline)
        val online = header.text.toString()
        content.setText("H")
        var mine: DocumentSnapshot? = null
        users.document("anna").addSnapshotListener { s, _ -> mine = s }
        // Typing one letter writes typing 1 and typing_to ben into anna's document.
        waitUntil { mine?.getLong("typing") == 1L }
        assertEquals("ben", mine!!.get("typing_to"))

        users.document("ben").set(hashMapOf("typing" to 1, "typing_to" to "anna"), SetOptions.merge())
        // ben typing to anna replaces the header's status with the typing text.
        waitUntil { header.text.toString() == activity.getString(R.string.typing) }
        users.document("ben").set(hashMapOf("typing" to 0), SetOptions.merge())
        // When ben stops typing, the header shows the earlier status again.
        waitUntil { header.text.toString() == online }
    }

    @Test
    fun notificationMenuMutesUnmutesSetsAndRemovesTone() {
        open()
        fun choose(i: Int) {
            activity.findViewById<View>(R.id.chatSettings).performClick()
            val d = ShadowDialog.getLatestDialog() as MaterialDialog
            d.onItemSelected(d, View(activity), i, d.items!![i], false)
        }
        choose(1)
        // Entry 1 toggles mute: the first choice mutes ben, the second unmutes him.
        assertTrue(Prefs.getCustomNotificationUriForUser("ben")!!.muted)
        choose(1)
        assertFalse(Prefs.getCustomNotificationUriForUser("ben")!!.muted)
        choose(0)
        val nm = activity.getSystemService(NotificationManager::class.java)
        // Entry 0 creates a notification channel named for ben and opens that channel's system
        // settings.
        assertTrue(nm.getNotificationChannel("ben") != null)
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertTrue(Prefs.getCustomNotificationUriForUser("ben")!!.uri != null)
        choose(2)
        // Entry 2 removes ben's entry entirely.
        assertNull(Prefs.getCustomNotificationUriForUser("ben"))
    }

    @Test
    fun adBannerHidesWhenTheAdLoadsNothing() {
        open()
        // The local ad service loads nothing, so the banner is hidden.
        waitUntil { activity.findViewById<View>(R.id.adView).visibility == View.GONE }
    }
}
