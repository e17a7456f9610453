package com.prisavik.ipalsmessenger.ui.bookmarks

import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.awaitStart
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.open
import com.prisavik.ipalsmessenger.ui.pickInDialog
import com.prisavik.ipalsmessenger.ui.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BookmarksViewTest : AppTest() {

    @Test
    fun gridOpensTheProfileAndRemovesABookmark() {
        logIn("anna")
        SiteServer.state.bookmarks += "anna" to "kaito"
        val a = open(BookmarksView::class.java)
        waitUntil { a.bookmarks.size == 2 }
        val list = a.findViewById<RecyclerView>(R.id.recyclerViewBookmarks)
        row(list, 1).performClick()
        assertEquals("kaito", awaitStart(a).getStringExtra("username"))
        row(list, 0).performLongClick()
        pickInDialog(1)
        waitUntil { a.bookmarks.size == 1 }
        assertEquals("kaito", a.bookmarks[0].userInfo!!.username)
        assertTrue(SiteServer.state.bookmarks.none { it.second == "dmitri" })
    }
}
