package com.prisavik.ipalsmessenger.data

import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.logIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** InterpalsHTMLParser on the stub's thread and chat pages, the paging cursors and the error texts the screens check. */
class MessagesRulesTest : AppTest() {

    private val state = SiteServer.state
    @Test
    fun threadPageParsesEachThreadAndItsCursor() {
        logIn("anna")
        val page = call<MessagesPage> { RequestHelper.loadInitialMessages(true, "all", it) }.data!!
        val maxId = synchronized(state) { state.threads.filter { it.has("anna") }.flatMap { it.msgs }.maxOf { it.id } }
        assertEquals(maxId.toString(), page.maxMsgId)
        assertEquals((1..9).toList(), page.messages.map { it.index })
        val ben = page.messages[0]
        assertEquals(synchronized(state) { state.threadBetween("anna", "ben").id }, ben.id)
        assertEquals("ben", ben.userInfo!!.username)
        assertEquals("2", ben.newCount)
        assertEquals("See you soon!", ben.message)
        assertNull(ben.isSystemMessage)
        assertTrue(ben.received!!)
        assertNull(page.messages.first { it.userInfo!!.username == "carla" }.received)
    }

    @Test
    fun morePagesFollowTheCursorUntilNoMessages() {
        logIn("anna")
        val first = call<MessagesPage> { RequestHelper.loadInitialMessages(true, "all", it) }.data!!
        SiteServer.sendMessageAs("newbie", "anna", "A thread newer than the cursor")
        val second = call<MessagesPage> { RequestHelper.loadMoreMessages(2, "all", first.maxMsgId!!, it) }
        assertEquals(listOf("kaito"), second.data!!.messages.map { it.userInfo!!.username })
        assertEquals(10, second.data!!.messages[0].index)
        val third = call<MessagesPage> { RequestHelper.loadMoreMessages(3, "all", first.maxMsgId!!, it) }
        assertEquals(listOf(RuntimeEnvironment.getApplication().getString(R.string.no_messages)), third.errors)
    }

    @Test
    fun expiredSessionIsReportedAs302() {
        logIn("anna")
        SiteServer.expireSession("anna")
        val r = call<MessagesPage> { RequestHelper.loadInitialMessages(true, "all", it) }
        assertEquals("302", r.errors.first())
    }

    @Test
    fun chatPageParsesDatesMessagesAndOlderPages() {
        repeat(24) { SiteServer.sendMessageAs("ben", "anna", "Note $it") }
        logIn("anna")
        val t = synchronized(state) { state.threadBetween("anna", "ben") }
        val chat = call<ChatScreen> { RequestHelper.fetchChat(t.id, null, it) }.data!!
        val msgs = chat.messages!!.filter { it.date != true }
        assertEquals(t.msgs.takeLast(20).map { it.id.toString() }, msgs.map { it.id })
        assertTrue(chat.messages!![0].date == true)
        assertEquals(msgs[0].id, chat.lastMsgId)
        assertTrue(msgs.last().received == true)
        assertTrue(chat.lastOnline!!.contains("online", true))
        val older = call<ChatScreen> { RequestHelper.fetchChat(t.id, chat.lastMsgId, it) }.data!!
        val olderMsgs = older.messages!!.filter { it.date != true }
        assertEquals(t.msgs.take(8).map { it.id.toString() }, olderMsgs.map { it.id })
        assertNull(olderMsgs.firstOrNull { it.message == "Fine, thanks. And you?" }?.received)
        assertEquals(olderMsgs[0].id, older.lastMsgId)
    }
}
