/*
 * Drives the chat screen end to end with the live service running. After logging anna in and
 * starting the service, it opens ChatActivity on her thread with ben, using the same extras other
 * screens send, and waits for the list adapter. It then has ben send a message and waits until
 * that text is the newest message row.
 */
package com.prisavik.ipalsmessenger.ui.chat

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.service.LiveAppTest
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.adapter.ChatAdapter
import com.prisavik.ipalsmessenger.ui.logIn
import org.junit.Test
import org.robolectric.Robolectric

class ChatLiveTest : LiveAppTest() {

    @Test
    fun messageForOpenThreadIsAppended() {
        logIn("anna"); startService()
        // Reads the thread id under the lock on SiteServer.state, as the other tests here do
        // whenever they touch the shared stub state.
        val ben = synchronized(SiteServer.state) { SiteServer.state.threadBetween("ben", "anna").id }
        val intent = Intent(app, ChatActivity::class.java).putExtra("thread_id", ben)
            .putExtra("sender_profile_picture_url", "").putExtra("sender_username", "ben")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        val list = chat.get().findViewById<RecyclerView>(R.id.recyclerViewChat)
        waitUntil { list.adapter != null }
        // Re-reads the adapter on each call, and mapNotNull skips rows without a message text, so
        // last() is the newest message and not a date row.
        val shown = { (list.adapter as ChatAdapter).list.mapNotNull { it.message } }
        messageFrom("ben", "Bist du da?")
        // Appended at the end (after a date row when the day has changed).
        waitUntil { shown().last().contains("Bist du da?") }
        // Pauses the activity before the test ends, so the chat is out of the foreground.
        chat.pause()
    }
}
