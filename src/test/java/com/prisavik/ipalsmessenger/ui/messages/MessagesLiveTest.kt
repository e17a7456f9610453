/*
 * Runs MessagesActivity with the live service started and checks how pushed events reach the
 * screen. mainScreen() logs anna in, starts the service and waits until the thread adapter has
 * rows. threads() reads that adapter's list and gives an empty list while the view or adapter is
 * missing. badge() reads DrawerActivity's private drawer field by reflection and returns the badge
 * text of one drawer item.
 */
package com.prisavik.ipalsmessenger.ui.messages

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.service.LiveAppTest
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.DrawerActivity
import com.prisavik.ipalsmessenger.ui.adapter.MessagesAdapter
import com.prisavik.ipalsmessenger.ui.logIn
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class MessagesLiveTest : LiveAppTest() {

    private fun mainScreen(): ActivityController<MessagesActivity> {
        logIn("anna"); startService()
        val main = Robolectric.buildActivity(MessagesActivity::class.java).setup()
        waitUntil { threads(main).isNotEmpty() }
        return main
    }

    private fun threads(main: ActivityController<MessagesActivity>) =
        (main.get().findViewById<RecyclerView>(R.id.recyclerViewMessages)?.adapter as? MessagesAdapter)?.list ?: emptyList()

    private fun badge(main: ActivityController<MessagesActivity>, id: Long) =
        ((DrawerActivity::class.java.getDeclaredField("drawer").apply { isAccessible = true }.get(main.get()) as Drawer)
            .getDrawerItem(id) as SecondaryDrawerItem).badge?.text?.toString()

    @Test
    fun counterUpdatesSetDrawerBadges() {
        val main = mainScreen()
        SiteServer.requestFriendship("hugo", "anna")
        SiteServer.postOnWallAs("ben", "anna", "Hi Anna!")
        val c = synchronized(SiteServer.state) { SiteServer.state.counts("anna") }
        // The expected badges come from the stub's counters. Item 4 shows frNewCnt, and item 3
        // shows the sum of phNewCnt and wpNewCnt, each with a leading "+"; for example, counters 2
        // and 1 give "+3".
        waitUntil { badge(main, 4) == "+${c["frNewCnt"]}" && badge(main, 3) == "+${c["phNewCnt"]!! + c["wpNewCnt"]!!}" }
        // Pauses the activity before the test ends.
        main.pause()
    }

    @Test
    fun newMessageShowsBannerAndRefreshesList() {
        val main = mainScreen()
        // Uses the user of the first listed thread, so the thread that receives the message is
        // already in the list.
        val from = threads(main).first().userInfo!!.username!!
        messageFrom(from, "Neuigkeiten!")
        // The banner text is shown in the error_message view.
        waitUntil { main.get().findViewById<TextView>(R.id.error_message).text.toString() == "New Message(s)" }
        waitUntil { threads(main).first { it.userInfo?.username == from }.message!!.contains("Neuigkeiten!") }
        main.pause()
    }
}
