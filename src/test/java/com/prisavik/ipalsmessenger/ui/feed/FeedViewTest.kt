/*
 * Checks anna's feed: it waits for the three seeded entries. Tapping the last row starts nothing,
 * while tapping the middle row opens ProfileView for ben.
 */
package com.prisavik.ipalsmessenger.ui.feed

import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.ui.awaitStart
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.open
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import com.prisavik.ipalsmessenger.ui.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FeedViewTest : AppTest() {

    @Test
    fun friendsUpdatesListAndOpenTheUserOfAnItem() {
        logIn("anna")
        val a = open(FeedView::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recyclerViewFeed)
        // carla's birthday (she turns 28 today in the seed), ben's photos, filip's and ben's profile updates
        waitUntil { list.adapter!!.itemCount == 3 }
        // Row 2 is expected to react to a tap without opening a screen.
        row(list, 2).performClick()
        // nextStartedActivity is null when no activity was started since the last read.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        row(list, 1).performClick()
        // awaitStart returns the intent started by row 1's tap; its class and extra show it
        // targets ben's profile.
        val i = awaitStart(a)
        assertEquals(ProfileView::class.java.name, i.component!!.className)
        assertEquals("ben", i.getStringExtra("username"))
    }
}
