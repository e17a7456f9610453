/*
 * Shows a list of chat messages in a RecyclerView, one item_chat row per ChatMessage, with
 * onCreateViewHolder wrapping each row in Item and onBindViewHolder passing the message to
 * Item.bindData. Each row holds a time separator, an incoming bubble and an outgoing bubble.
 * Binding hides all three and then shows at most one of them, styling the bubbles from the theme
 * stored in Prefs and rendering message text as HTML.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.model.response.ChatMessage
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.utils.TextViewImageGetter

import kotlinx.android.synthetic.main.item_chat.view.*

@Suppress("DEPRECATION")
class ChatAdapter(val context: Context, val list: List<ChatMessage>, val listener: AdapterItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Every row uses this one layout, since the adapter reports no separate view types.
    val layoutId = R.layout.item_chat

    override fun getItemCount(): Int {
        return list.size
    }

    // The cast holds because onCreateViewHolder creates every holder as an Item.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position], context, position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return Item(view)
    }

    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: ChatMessage, context: Context, pos: Int, listener: AdapterItemListener) {
            itemView.apply {
                // Rows are recycled, so all three sections are hidden first; without this a reused
                // row could keep a bubble shown for an earlier message.
                chatOutgoingLayout.visibility = View.GONE
                chatIncomingLayout.visibility = View.GONE
                timeSeperatorLayout.visibility = View.GONE

                // Only date == true makes a separator row showing item.time; null or false is
                // bound as a message.
                if (item.date == true) {
                    timeSeperatorLayout.visibility = View.VISIBLE
                    timeContent.text = item.time
                } else {
                    val theme = Prefs.theme()
                    // A theme value matching neither DARK nor LIGHT skips styling, leaving
                    // whatever backgrounds and text colors the row already had.
                    if (theme == Theme.DARK.theme) {
                        chatIncomingLayout.setBackgroundResource(R.drawable.bubble_incoming_dark)
                        chatOutgoingLayout.setBackgroundResource(R.drawable.bubble_outgoing_dark)
                        incomingContent.setTextColor(ContextCompat.getColor(context, R.color.chatBubbleIncomingDarkText))
                        outgoingContent.setTextColor(ContextCompat.getColor(context, R.color.chatBubbleOutgoingDarkText))
                    } else if (theme == Theme.LIGHT.theme) {
                        chatIncomingLayout.setBackgroundResource(R.drawable.bubble_incoming_light)
                        chatOutgoingLayout.setBackgroundResource(R.drawable.bubble_outgoing_light)
                        incomingContent.setTextColor(ContextCompat.getColor(context, R.color.chatBubbleIncomingLightText))
                        outgoingContent.setTextColor(ContextCompat.getColor(context, R.color.chatBubbleOutgoingLightText))
                    }
                    // A message without a received flag is shown as outgoing
                    if (item.received == null) {
                        val tvImgGetter = TextViewImageGetter(context, outgoingContent)
                        chatOutgoingLayout.visibility = View.VISIBLE
                        outgoingTime.text = item.time
                        if (item.read == true) {
                            // The status mark is prepended to the message as an HTML font tag,
                            // with two ticks when read is true and one tick otherwise, including
                            // when read is null; the image getter loads any img tags into this
                            // TextView.
                            outgoingContent.text = Html.fromHtml("<font color=\"#33ccff\">✓✓ </font>" + item.message, tvImgGetter, null)
                        } else {
                            outgoingContent.text = Html.fromHtml("<font color=\"#999999\">✓ </font>" + item.message, tvImgGetter, null)
                        }
                    } else if (item.received == true) {
                        val tvImgGetter = TextViewImageGetter(context, incomingContent)
                        chatIncomingLayout.visibility = View.VISIBLE
                        // Incoming text gets no status mark, and the getter targets
                        // incomingContent so images render in that view.
                        incomingContent.text = Html.fromHtml(item.message, tvImgGetter, null)
                        incomingTime.text = item.time
                    }
                }
            }
        }
    }
}
