/*
 * Handles a reply typed into a message notification. The reply text comes from RemoteInput and the
 * target thread from the "thread_id" extra. When RequestHelper reports the outcome, the
 * notification named by "notification_id" is replaced on the "new_msg" channel with a sent or
 * failed message. IntentService handles the intents one at a time on its worker thread.
 */
package com.prisavik.ipalsmessenger.service

import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen

/** An IntentService that sends a reply typed into a notification through RequestHelper.sendMessage()
 * and reports the result with a notification.
 */
class SendMessageService : IntentService("send_message") {
    companion object {
        /**
         * The reply PendingIntent must carry this action; intents with any other action are
         * ignored.
         */
        const val actionSendMessage = "SEND_MESSAGE"
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent!!.action == actionSendMessage) {
            // This is null when the intent holds no RemoteInput results, and the safe call then
            // leaves replyText null.
            val remoteInput = RemoteInput.getResultsFromIntent(intent)
            // "key_text_reply" must match the RemoteInput key used when the notification's reply
            // action was built.
            val replyText = remoteInput?.getCharSequence("key_text_reply")
            val threadId = intent.getStringExtra("thread_id")
            // The id arrives as a String and must be a decimal integer, because it is parsed with
            // toInt() when the result notification is posted.
            val notificationId = intent.getStringExtra("notification_id")

            RequestHelper.sendMessage(
                threadId!!,
                replyText!!.toString(),
                object : RequestCallback<ChatScreen> {
                    override fun onError(message: String) {
                        // Shows RequestHelper's error text, then swaps the notification for a
                        // failure notice.
                        Toast.makeText(this@SendMessageService, message, Toast.LENGTH_SHORT).show()
                        val builder =
                            NotificationCompat.Builder(
                                this@SendMessageService,
                                "new_msg"
                            )
                                .setContentText(getString(R.string.couldnt_send_your_reply))
                                .setSmallIcon(R.drawable.ic_forum)
                                .setChannelId("new_msg")

                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Reusing the id replaces the original notification in place: extra "42"
                        // updates notification 42 rather than adding a new one.
                        notificationManager.notify(notificationId!!.toInt(), builder.build())
                    }

                    override fun onSuccess(data: ChatScreen?, message: String) {
                        val builder =
                            NotificationCompat.Builder(
                                this@SendMessageService,
                                "new_msg"
                            )
                                .setSmallIcon(R.drawable.ic_forum)
                                .setContentText(getString(R.string.your_reply_has_been_sent))
                                .setChannelId("new_msg")

                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // On success the same id is reused, so the reply notification turns into
                        // the confirmation.
                        notificationManager.notify(notificationId!!.toInt(), builder.build())
                    }

                    // Nothing else is needed here, since both outcomes are already handled in
                    // onError and onSuccess.
                    override fun onCompleted() {
                    }

                })
        }
    }
}
