/*
 * Tests anna's friends list against the stub site. friends() logs her in, files any extra
 * friendship requests to her and opens FriendsActivity. It then waits until the activity's friends
 * list holds her four seeded entries plus one per extra request. The tests read that list and its
 * RecyclerView rows to check ordering and filtering, answering requests, removal through the
 * long-press menu, opening a chat and the error bar after a failed load. Site-side results are
 * checked in the shared SiteServer.state.
 */
package com.prisavik.ipalsmessenger.ui.friends

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.chat.ChatActivity
import com.prisavik.ipalsmessenger.ui.awaitStart
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.open
import com.prisavik.ipalsmessenger.ui.pickInDialog
import com.prisavik.ipalsmessenger.ui.pull
import com.prisavik.ipalsmessenger.ui.row
import com.prisavik.ipalsmessenger.ui.snackbarText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FriendsActivityTest : AppTest() {
    /**
     * Shared stub state, read for assertions and changed directly (under its lock) to set up cases
     * the screen cannot reach on its own.
     */
    private val st = SiteServer.state

    private fun friends(vararg extra: String): FriendsActivity {
        logIn("anna")
        extra.forEach { SiteServer.requestFriendship(it, "anna") }
        // The expected size is 4 + extra.size, so with one extra request such as hugo the wait
        // ends at 5 entries.
        return open(FriendsActivity::class.java).also { a -> waitUntil { a.friends.size == 4 + extra.size } }
    }

    private fun FriendsActivity.names() = friends.map { it.userInfo.username }
    private fun FriendsActivity.list() = findViewById<RecyclerView>(R.id.recyclerViewFriends)

    @Test
    fun requestsFirstThenOnlineThenTheRestAndTheFilterRestoresThatOrder() {
        val a = friends()
        // emi leads as the pending request, which the accept test confirms by accepting row 0 and
        // making her a friend; ben is last.
        assertEquals(listOf("emi", "carla", "filip", "ben"), a.names())
        val filter = a.findViewById<EditText>(R.id.editTextUsernameFilter)
        // "il" matches only filip, so the filter matches inside a name and not just at its start.
        filter.setText("il")
        assertEquals(listOf("filip"), a.names())
        // "Ben" with a capital matches no one and shows the empty-state layout, so the filter does
        // not ignore case against "ben".
        filter.setText("Ben")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.no_data_layout).visibility)
        // Clearing the filter must bring back the same ordered list as before filtering.
        filter.setText("")
        assertEquals(listOf("emi", "carla", "filip", "ben"), a.names())
    }

    @Test
    fun acceptAndIgnoreAnswerTheRequests() {
        // hugo's extra request joins emi's seeded one, so there are 5 entries.
        val a = friends("hugo")
        // Row 0 is emi here. Accepting her makes her a friend, and hugo, still a request, moves to
        // the top.
        row(a.list(), 0).findViewById<View>(R.id.btnAccept).performClick()
        waitUntil { a.friends.size == 5 && a.friends[0].userInfo.username == "hugo" }
        assertTrue(st.isFriend("anna", "emi"))
        // The accepted entry stays in the list with request set to false rather than being
        // dropped.
        assertEquals(false, a.friends.first { it.userInfo.username == "emi" }.request)
        // Row 0 is now hugo. Ignoring him drops his entry and his request on the site, and he does
        // not become a friend.
        row(a.list(), 0).findViewById<View>(R.id.btnIgnore).performClick()
        waitUntil { a.friends.size == 4 }
        assertFalse(st.isFriend("anna", "hugo") || ("hugo" to "anna") in st.requests)

        // A request withdrawn before it is accepted: the site refuses, and the app says so.
        SiteServer.requestFriendship("ines", "anna")
        // The new request from ines only shows after the pull refreshes the list.
        pull(a.findViewById(R.id.swipeToRefreshFriends))
        waitUntil { a.friends.size == 5 }
        // Removing the request on the site after the app shows it makes the accept fail on the
        // server side.
        synchronized(st) { st.requests.remove("ines" to "anna") }
        row(a.list(), 0).findViewById<View>(R.id.btnAccept).performClick()
        waitUntil { a.snackbarText() == a.getString(R.string.an_error) }
    }

    @Test
    fun removeFromTheLongPressMenu() {
        val a = friends()
        // Row 3 is ben, last in the order checked above, and dialog item 1 removes him.
        row(a.list(), 3).performLongClick()
        pickInDialog(1)
        waitUntil { "ben" !in a.names() }
        assertFalse(st.isFriend("anna", "ben"))
        // ben is no longer a friend: either way of removing him again fails.
        val error = a.getString(R.string.an_error)
        // "1002" is ben's uid, as ProfileViewTest asserts. Both removeFriend overloads must report
        // the an_error string for a user who is no longer a friend.
        assertEquals(error, call<Any> { RequestHelper.removeFriend(a.friends[0], "1002", it) }.error)
        assertEquals(error, call<Any> { RequestHelper.removeFriend("1002", it) }.error)
    }

    @Test
    fun tapOpensTheChatWithThatFriend() {
        val a = friends()
        // Row 1 is carla; the intent carries the thread id the site holds for anna and carla.
        row(a.list(), 1).performClick()
        val i = awaitStart(a)
        assertEquals(ChatActivity::class.java.name, i.component!!.className)
        assertEquals(st.threadBetween("anna", "carla").id, i.getStringExtra("thread_id"))
        assertEquals("carla", i.getStringExtra("sender_username"))
    }

    @Test
    fun aFailedLoadShowsTheErrorBar() {
        logIn("anna")
        // With anna's session ended before the screen opens, the load fails: the error layout
        // shows and the list stays empty.
        SiteServer.expireSession("anna")
        val a = open(FriendsActivity::class.java)
        waitUntil { a.findViewById<View>(R.id.error_layout).visibility == View.VISIBLE }
        assertTrue(a.friends.isEmpty())
    }
}
