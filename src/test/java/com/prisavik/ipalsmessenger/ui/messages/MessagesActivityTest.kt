/*
 * Tests anna's thread list on MessagesActivity against the stub site. open() logs her in, builds
 * the activity and waits until the thread adapter has rows. list and count are getters that look
 * up the RecyclerView again on each use. Tests read row views through row() and text() and check
 * the first page and refresh, clearing a recycled row, an ended session, menu filters, paging on
 * scroll, the username filter with back, adding a contact, marking all as read, the long-press
 * menu and tapping a thread. Site-side checks read SiteServer.state under its lock.
 */
package com.prisavik.ipalsmessenger.ui.messages

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import android.view.inputmethod.EditorInfo
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.GenericUserInfo
import com.prisavik.ipalsmessenger.data.network.model.response.MessageThread
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import com.prisavik.ipalsmessenger.ui.adapter.MessagesAdapter
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.pull
import com.prisavik.ipalsmessenger.ui.rebind
import com.prisavik.ipalsmessenger.ui.row
import com.prisavik.ipalsmessenger.ui.snackbarText
import com.prisavik.ipalsmessenger.ui.chat.ChatActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MessagesActivityTest : AppTest() {

    private lateinit var activity: MessagesActivity
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerViewMessages)
    private val count get() = list.adapter!!.itemCount
    private val state = SiteServer.state

    private fun open() {
        logIn("anna")
        activity = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()
        // The nullable lookups and the ?: 0 default let the wait begin before the view or its
        // adapter exists.
        waitUntil { activity.findViewById<RecyclerView?>(R.id.recyclerViewMessages)?.adapter?.itemCount ?: 0 > 0 }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun usernames() = (0 until count).map { text(row(list, it), R.id.username) }
    /**
     * Takes the state's lock while finding the thread between anna and u.
     */
    private fun threadWith(u: String) = synchronized(state) { state.threadBetween("anna", u) }

    @Test
    fun threadListShowsFirstPageAndRefreshesOnPull() {
        open()
        // The first page for anna holds 9 threads; the scroll test shows a tenth arriving with the
        // next page.
        assertEquals(9, count)
        val first = row(list, 0)
        assertEquals("ben", text(first, R.id.username))
        // ben's thread is on top and shows his unread count as "+2".
        assertEquals("+2", text(first, R.id.newCount))
        assertTrue(text(first, R.id.message).contains("See you soon!"))
        // carla has read anna's last message: a double check before it.
        assertEquals("\u2713\u2713 Fine, thanks. And you?", text(row(list, 1), R.id.message))
        // kaito's new message only appears after the pull, and it puts his thread at the top.
        SiteServer.sendMessageAs("kaito", "anna", "Pull me in")
        pull(activity.findViewById(R.id.swipeToRefreshMessages))
        waitUntil { text(row(list, 0), R.id.username) == "kaito" }
        assertTrue(text(row(list, 0), R.id.message).contains("Pull me in"))
    }

    @Test
    fun aRecycledRowKeepsNothingOfTheThreadBefore() {
        open()
        val shown = row(list, 0)
        // Waits until the picture has loaded, so that clearing it on rebind can be seen.
        waitUntil { shown.findViewById<ImageView>(R.id.picture).drawable != null }
        // Replaces the second thread in the adapter's list with one whose fields are all null,
        // then binds the shown row to it. Every text must be empty and the picture gone, so
        // nothing of ben's row survives.
        @Suppress("UNCHECKED_CAST")
        (((list.adapter as MessagesAdapter).list) as ArrayList<MessageThread>)[1] =
            MessageThread("0", null, null, GenericUserInfo(null, null, null, null, null, null, null, null), null, true, true)
        rebind(list, shown, 1)
        for (id in listOf(R.id.username, R.id.age, R.id.city, R.id.sentAt, R.id.message)) assertEquals("", text(shown, id))
        assertNull(shown.findViewById<ImageView>(R.id.picture).drawable)
    }

    @Test
    fun anEndedSessionGivesTheListOneError() {
        logIn("anna")
        SiteServer.expireSession("anna")
        // The ended session surfaces as exactly one error, "302", from the list request.
        assertEquals(listOf("302"), call<MessagesPage> { RequestHelper.loadInitialMessages(false, "", it) }.errors)
    }

    @Test
    fun menuFiltersShowNewThenOnlineThreads() {
        open()
        // The new filter leaves only the two threads with unread messages, ben and dmitri, in that
        // order.
        shadowOf(activity).clickMenuItem(R.id.menuBtnFilterNew)
        waitUntil { count == 2 }
        assertEquals(listOf("ben", "dmitri"), usernames())
        shadowOf(activity).clickMenuItem(R.id.menuBtnFilterOnline)
        waitUntil { count == 5 }
        // Compared as a set, because the order of the online threads is not asserted.
        assertEquals(setOf("carla", "emi", "filip", "ines", "kaito"), usernames().toSet())
    }

    @Test
    fun scrollingLoadsMoreThreadsUntilNoMessages() {
        open()
        waitUntil { list.childCount > 0 }
        // Scrolling loads the next page, which adds one thread: 9 becomes 10.
        list.scrollBy(0, 40)
        waitUntil { count == 10 }
        // A further scroll finds no more threads: the app shows no_messages and the count stays at
        // 10.
        list.scrollBy(0, 40)
        waitUntil { activity.snackbarText() == activity.getString(R.string.no_messages) }
        assertEquals(10, count)
        // Read last: reading a row scrolls the list to it.
        assertEquals("kaito", text(row(list, 9), R.id.username))
    }

    @Test
    fun usernameFilterAndBackClearsIt() {
        open()
        val field = activity.findViewById<AppCompatEditText>(R.id.editTextUsernameFilter)
        field.setText("car")
        // IME_ACTION_SEARCH applies the filter; only carla matches "car".
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { count == 1 }
        assertEquals("carla", text(row(list, 0), R.id.username))
        // A scroll over the filtered threads asks for no further page of all threads.
        (RecyclerView::class.java.getDeclaredField("mScrollListener").apply { isAccessible = true }.get(list) as RecyclerView.OnScrollListener)
            .onScrolled(list, 0, 40)
        // The list's own scroll listener was read by reflection from RecyclerView's private field
        // and called directly. runFor gives any load it started time to finish before the count is
        // checked.
        runFor(1000)
        assertEquals(1, count)
        // Back first clears the filter and reloads all 9 threads instead of closing the activity.
        activity.onBackPressed()
        waitUntil { count == 9 }
        assertEquals("", field.text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun addContactOpensChatWithNewThread() {
        open()
        shadowOf(activity).clickMenuItem(R.id.menuBtnAddContact)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.inputEditText!!.setText("newbie")
        // Confirming with a new username opens a chat. The intent's thread id must match the
        // thread the site now holds between anna and newbie.
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        assertEquals("newbie", intent.getStringExtra("sender_username"))
        assertEquals(threadWith("newbie").id, intent.getStringExtra("thread_id"))
    }

    @Test
    fun markAllAsReadClearsUnreadCounts() {
        open()
        shadowOf(activity).clickMenuItem(R.id.menuBtnMarkAllRead)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // Either an empty text or a hidden badge counts as cleared.
        waitUntil { text(row(list, 0), R.id.newCount).isEmpty() || row(list, 0).findViewById<View>(R.id.newCount).visibility != View.VISIBLE }
        // The stub's pmNewCnt counter for anna has dropped to 0.
        assertEquals(0, synchronized(state) { state.counts("anna")["pmNewCnt"] })
    }

    @Test
    fun longPressOffersProfileDeleteAndBlock() {
        open()
        waitUntil { list.childCount > 0 }
        // Row 0 is ben's thread; menu item 0 opens his profile.
        list.getChildAt(0).performLongClick()
        var dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // onItemSelected is called on the dialog directly to pick the item.
        dialog.onItemSelected(dialog, View(activity), 0, dialog.items!![0], false)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileView::class.java.name, intent.component!!.className)
        assertEquals("ben", intent.getStringExtra("username"))

        list.getChildAt(0).performLongClick()
        dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Item 2 deletes and blocks: the site records anna's block of ben and hides the thread for
        // anna.
        dialog.onItemSelected(dialog, View(activity), 2, dialog.items!![2], false)
        waitUntil { activity.snackbarText() == activity.getString(R.string.deleted_and_blocked) }
        assertTrue(synchronized(state) { ("anna" to "ben") in state.blocks && "anna" in threadWith("ben").hidden })
    }

    @Test
    fun tapOnThreadOpensItsChat() {
        open()
        waitUntil { list.childCount > 1 }
        list.getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        assertEquals("carla", intent.getStringExtra("sender_username"))
        assertEquals(threadWith("carla").id, intent.getStringExtra("thread_id"))
        // The notification id is the first six characters of the thread id.
        assertEquals(threadWith("carla").id.substring(0, 6), intent.getStringExtra("notification_id"))
    }
}
