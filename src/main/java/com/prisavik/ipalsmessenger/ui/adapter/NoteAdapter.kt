/*
 * Shows notes in a RecyclerView, one item_note row per Note, using the same create-then-bind flow
 * as a single-layout adapter. Item.bindData reports clicks and long clicks to AdapterItemListener
 * by position, not by item. It tints the row background from the theme stored in Prefs and fills
 * the title, date and comment count. It renders the note's HTML content, passing a
 * TextViewImageGetter built for the content view.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.model.response.Note
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.utils.TextViewImageGetter

/**
 * list is read by index. Positions sent to the listener index into this same list.
 */
class NoteAdapter(
    val context: Context,
    val list: List<Note>,
    val listener: AdapterItemListener
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  val layoutId: Int = R.layout.item_note

  override fun getItemCount(): Int {
    return list.size
  }

  override fun onBindViewHolder(
      holder: RecyclerView.ViewHolder,
      position: Int
  ) {
    (holder as Item).bindData(list[position], context, position, listener)
  }

  override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
  ): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(context)
        .inflate(
            layoutId, parent, false
        )
    return Item(view)
  }

  class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * pos is the position at bind time. The listeners capture that value, so it is only current
     * while the row has not moved without being rebound.
     */
    fun bindData(
        item: Note,
        context: Context,
        pos: Int,
        listener: AdapterItemListener
    ) {

      itemView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
          listener.onClick(pos)
        }
      })
      itemView.setOnLongClickListener(object : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
          listener.onLongClick(pos)
          return true
        }
      })
      // Only the DARK and LIGHT theme values set a background. For any other value this method
      // leaves the layout's background as it was.
      val theme = Prefs.theme()
      if (theme == Theme.DARK.theme) {
        itemView.findViewById<LinearLayout>(R.id.layout).setBackgroundColor(
            ContextCompat.getColor(
                context, R.color.chatBubbleIncomingDarkBackground
            )
        )
      } else if (theme == Theme.LIGHT.theme) {
        itemView.findViewById<LinearLayout>(R.id.layout).setBackgroundColor(
            ContextCompat.getColor(
                context, R.color.chatBubbleIncomingLightBackground
            )
        )
      }

      itemView.findViewById<AppCompatTextView>(R.id.title).setText(item.title)
      itemView.findViewById<AppCompatTextView>(R.id.date).setText(item.date)
      // When commentsCount is null, the view is not touched here, so it keeps whatever text it
      // already had.
      if (item.commentsCount != null) {
        itemView.findViewById<AppCompatTextView>(R.id.commentsCount).setText(item.commentsCount)
      }
      // The image getter is built for this same TextView, and Html calls it for each img tag in
      // the content. The null tag handler leaves unknown tags to Html's default handling.
      val textViewContent: AppCompatTextView = itemView.findViewById(R.id.content)
      itemView.findViewById<AppCompatTextView>(R.id.content).text =
          Html.fromHtml(
              item.content, TextViewImageGetter(context, textViewContent), null
          )
    }
  }
}
