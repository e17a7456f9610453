/*
 * Loads anna's first thread page, then starts a newer thread before asking for page 2 with the
 * first page's maxMsgId. A cursor keeps page 2 at kaito, index 10, where an offset would shift by
 * the new thread.
 */
package com.prisavik.ipalsmessenger.data

import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.logIn
import org.junit.Assert.assertEquals
import org.junit.Test

/** The thread list's paging cursor (max_msg_id), which the main screen's paging test cannot tell apart from an offset. */
class MessagesRulesTest : AppTest() {

    @Test
    fun morePagesFollowTheCursorPastNewerThreads() {
        logIn("anna")
        val first = call<MessagesPage> { RequestHelper.loadInitialMessages(true, "all", it) }.data!!
        // newbie's message opens a thread newer than the cursor, which page 2 must not hold.
        SiteServer.sendMessageAs("newbie", "anna", "A thread newer than the cursor")
        val second = call<MessagesPage> { RequestHelper.loadMoreMessages(2, "all", first.maxMsgId!!, it) }
        assertEquals(listOf("kaito"), second.data!!.messages.map { it.userInfo!!.username })
        assertEquals(10, second.data!!.messages[0].index)
    }
}
