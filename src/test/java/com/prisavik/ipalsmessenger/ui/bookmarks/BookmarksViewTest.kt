/*
 * Drives anna's bookmarks screen against the local site: opening a profile from the grid, removing
 * bookmarks by long press and the dialog, refreshing by pull, and rebinding a recycled row.
 * bookmarks() adds extra bookmarks on the site, opens the screen and waits until its list holds
 * dmitri plus the extras. The tests then rely on dmitri at row 0 and the first extra at row 1.
 */
package com.prisavik.ipalsmessenger.ui.bookmarks

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.GenericUserInfo
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.awaitStart
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.open
import com.prisavik.ipalsmessenger.ui.pickInDialog
import com.prisavik.ipalsmessenger.ui.pull
import com.prisavik.ipalsmessenger.ui.rebind
import com.prisavik.ipalsmessenger.ui.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BookmarksViewTest : AppTest() {

    /** anna's bookmarks screen, with [extra] bookmarked besides dmitri, once it has loaded. */
    private fun bookmarks(vararg extra: String): BookmarksView {
        logIn("anna")
        // Added before the screen opens, so its first load already holds them.
        extra.forEach { SiteServer.state.bookmarks += "anna" to it }
        return open(BookmarksView::class.java).also { a -> waitUntil { a.bookmarks.size == 1 + extra.size } }
    }

    private fun BookmarksView.list() = findViewById<RecyclerView>(R.id.recyclerViewBookmarks)

    @Test
    fun gridOpensTheProfileAndRemovesABookmark() {
        val a = bookmarks("kaito")
        val list = a.list()
        // Row 1 is kaito; a tap starts the profile screen with his username as an extra.
        row(list, 1).performClick()
        assertEquals("kaito", awaitStart(a).getStringExtra("username"))
        row(list, 0).performLongClick()
        // Entry 1 of the long-press dialog removes the bookmark, dmitri's here.
        pickInDialog(1)
        waitUntil { a.bookmarks.size == 1 }
        assertEquals("kaito", a.bookmarks[0].userInfo!!.username)
        // The removal reached the site, not just the screen's list.
        assertTrue(SiteServer.state.bookmarks.none { it.second == "dmitri" })
    }

    @Test
    fun quickRemovalsARefreshToNoneAndAFailedRemovalKeepTheListRight() {
        val a = bookmarks("kaito")
        val list = a.list()
        // Both are asked for before the site confirms either.
        synchronized(SiteServer.state) {
            // The site lock is held across both taps, so the second row is long-pressed while the
            // first removal still waits.
            row(list, 0).performLongClick(); pickInDialog(1)
            row(list, 1).performLongClick(); pickInDialog(1)
        }
        waitUntil { a.bookmarks.isEmpty() }
        // Both removals reached the site, and the list ends empty instead of showing a stale row.
        assertTrue(SiteServer.state.bookmarks.none { it.first == "anna" })

        SiteServer.state.bookmarks += "anna" to "emi"
        // emi exists only on the site until the pull reloads the list.
        pull(a.findViewById(R.id.swipeToRefreshBookmarks))
        waitUntil { a.bookmarks.size == 1 }
        synchronized(SiteServer.state) { SiteServer.state.bookmarks.clear() }
        pull(a.findViewById(R.id.swipeToRefreshBookmarks))
        waitUntil { a.bookmarks.isEmpty() }
        // An empty list after a refresh shows the no-data layout.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.no_data_layout).visibility)

        // emi's bookmark is gone already, so the site refuses to remove it.
        assertEquals(a.getString(R.string.an_error), call<Any> { RequestHelper.removeBookmark("1005", it) }.error)
    }

    @Test
    fun aRecycledRowKeepsNothingOfTheUserBefore() {
        // Only dmitri is bookmarked.
        val a = bookmarks()
        val list = a.list()
        val shown = row(list, 0)
        // Waits until both images are loaded, so the rebind below must actually clear them.
        waitUntil { shown.findViewById<ImageView>(R.id.profilePicture).drawable != null && shown.findViewById<ImageView>(R.id.flag).drawable != null }
        // A user with only its last field set: every shown text and image must be blanked, not
        // left from dmitri.
        a.bookmarks[0] = a.bookmarks[0].copy(userInfo = GenericUserInfo(null, null, null, null, null, null, null, "1004"))
        // Binds into the same view, as RecyclerView does when it reuses a row.
        rebind(list, shown, 0)
        for (id in listOf(R.id.username, R.id.age, R.id.city)) assertEquals("", shown.findViewById<TextView>(id).text.toString())
        assertNull(shown.findViewById<ImageView>(R.id.profilePicture).drawable)
        assertNull(shown.findViewById<ImageView>(R.id.flag).drawable)
    }
}
