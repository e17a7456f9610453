/*
 * Signs in, opens the profile-views screen and checks its visitor list against the stub site. The
 * checks cover the first load, a pull-to-refresh after a new visit, the username filter and a tap
 * that opens the visitor's profile. The filter is checked right after setText with no wait, so it
 * must apply at once.
 */
package com.prisavik.ipalsmessenger.ui.profileViews

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.awaitStart
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.open
import com.prisavik.ipalsmessenger.ui.pull
import com.prisavik.ipalsmessenger.ui.row
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileViewsViewTest : AppTest() {

    @Test
    fun gridRefreshesFiltersAndOpensTheViewer() {
        logIn("anna")
        val a = open(ProfileViewsView::class.java)
        waitUntil { a.views.size == 2 }
        assertEquals(listOf("ben", "emi"), a.views.map { it.userInfo!!.username })
        // The age is compared as text with the fixture user's own age(), so the check does not
        // depend on today's date.
        assertEquals(SiteServer.state.users["ben"]!!.age().toString(), a.views[0].userInfo!!.age)
        // A visit recorded after the first load only shows after the pull refresh.
        SiteServer.addProfileView("kaito", "anna")
        pull(a.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshProfileViews))
        waitUntil { a.views.size == 3 }
        // Of the three visitors, only "kaito" contains "ai".
        a.findViewById<EditText>(R.id.editTextUsernameFilter).setText("ai")
        assertEquals(listOf("kaito"), a.views.map { it.userInfo!!.username })
        row(a.findViewById<RecyclerView>(R.id.recyclerViewProfileViews), 0).performClick()
        // The tapped row starts an activity for that visitor's username.
        assertEquals("kaito", awaitStart(a).getStringExtra("username"))
    }
}
