/*
 * Shows message threads in a RecyclerView, one item_message row per MessageThread.
 * onCreateViewHolder inflates the row and wraps it in Item. onBindViewHolder hands the thread at
 * that position, with the context and callback, to Item.bindData. bindData fills the row's views
 * and routes row click, long-click and picture click to the callback, passing the thread itself.
 * Rows are recycled, so bindData resets several views to defaults before it applies the thread's
 * data.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.MessageThreadAdapterCallback
import com.prisavik.ipalsmessenger.data.network.model.response.MessageThread
import de.hdodenhof.circleimageview.CircleImageView

/**
 * list is read by index, and its size is the row count, so after any change to it the adapter must
 * be notified before the RecyclerView shows the change.
 */
class MessagesAdapter(
    val context: Context,
    val list: List<MessageThread>,
    val listener: MessageThreadAdapterCallback
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * All rows use this one layout, so onCreateViewHolder ignores viewType.
   */
  val layoutId: Int = R.layout.item_message

  override fun getItemCount(): Int {
    return list.size
  }

  /**
   * The cast holds because onCreateViewHolder only ever creates Item.
   */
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
    // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
    // lets the XML layout params apply.
    val view = LayoutInflater.from(context)
        .inflate(
            layoutId, parent, false
        )
    return Item(view)
  }

  /**
   * Item keeps no view references and looks each view up by id on every bind.
   */
  class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindData(
        item: MessageThread,
        context: Context,
        pos: Int,
        listener: MessageThreadAdapterCallback
    ) {

      // Listeners are replaced on every bind so they capture the current thread. Returning true
      // consumes the long press, so no click follows it.
      itemView.setOnLongClickListener(object : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
          listener.onLongClick(item)
          return true
        }
      })

      itemView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
          listener.onClick(item)
        }
      })

      if (item.userInfo != null) {
        if (item.userInfo!!.picture != null) {
          val pictureUrl =
              item.userInfo!!.picture!!.replace("https://https://", "https://")
                  .replace("https:https://", "https://")
                  .replace("https:https://", "https://")

          // When picture is null, the else branch clears the view so a recycled row does not keep
          // showing the previous user's image.
          Glide.with(context)
              .load(pictureUrl)
              .into(itemView.findViewById<CircleImageView>(R.id.picture))
        } else Glide.with(context).clear(itemView.findViewById<CircleImageView>(R.id.picture))
        val picture: CircleImageView = itemView.findViewById(R.id.picture)
        // Because the picture has its own click listener, taps on it call onPictureClick instead
        // of the row's onClick.
        picture.setOnClickListener(object : View.OnClickListener {
          override fun onClick(view: View) {
            listener.onPictureClick(item)
          }
        })
        val flag: ImageView = itemView.findViewById(R.id.flag)
        // The flag is hidden first and shown again only after a non-empty flag URL has been
        // loaded.
        flag.visibility = View.GONE
        if (item.userInfo!!.flag != null && item.userInfo!!.flag!!.isNotEmpty()) {
          val flagUrl = item.userInfo!!.flag!!.replace("https://https://", "https://")
              .replace("https:https://", "https://")
              .replace("https:https://", "https://")
          Glide.with(context)
              .load(flagUrl)
              .into(itemView.findViewById<ImageView>(R.id.flag))

          itemView.findViewById<ImageView>(R.id.flag).visibility = View.VISIBLE
        }

        // A missing username, age or location is set to "" so the recycled row drops its old text.
        if (item.userInfo!!.username != null) {
          val username: AppCompatTextView = itemView.findViewById(R.id.username)
          username.text = item.userInfo!!.username
        } else itemView.findViewById<AppCompatTextView>(R.id.username).text = ""

        if (item.userInfo!!.age != null) {
          val age: AppCompatTextView = itemView.findViewById(R.id.age)
          age.text = item.userInfo!!.age
        } else itemView.findViewById<AppCompatTextView>(R.id.age).text = ""

        if (item.userInfo!!.location != null) {
          val city: AppCompatTextView = itemView.findViewById(R.id.city)
          city.text = item.userInfo!!.location
        } else itemView.findViewById<AppCompatTextView>(R.id.city).text = ""

        itemView.findViewById<CircleImageView>(R.id.picture).borderColor =
            ContextCompat.getColor(context, R.color.offlineColor)
        // Any non-null online value selects the online border colour, whatever that value is.
        // Otherwise the offline colour set just above stays.
        if (item.userInfo!!.online != null) {
          itemView.findViewById<CircleImageView>(R.id.picture).borderColor =
              ContextCompat.getColor(context, R.color.onlineColor)
        } else {
          itemView.findViewById<CircleImageView>(R.id.picture).borderColor =
              ContextCompat.getColor(context, R.color.offlineColor)
        }
        // Hint colour is the default. The when only overrides it for exactly "male" or "female";
        // any other value, including null, keeps the hint colour.
        itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
            ContextCompat.getColor(
                context, R.color.hintColorText
            )
        )
        when (item.userInfo!!.sex) {
          "male" -> {
            itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                ContextCompat.getColor(
                    context, R.color.maleColor
                )
            )
          }

          "female" -> {
            itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                ContextCompat.getColor(
                    context, R.color.femaleColor
                )
            )
          }
        }
      }

      // sentAt is shown exactly as received, with no formatting.
      if (item.sentAt != null) {
        val sentAt: AppCompatTextView = itemView.findViewById(R.id.sentAt)
        sentAt.text = item.sentAt
      } else itemView.findViewById<AppCompatTextView>(R.id.sentAt).text = ""

      // The counter is hidden and the message text grey and empty by default. Only a received
      // thread with newCount turns them on; for example, newCount "3" shows "+3" with red message
      // text.
      val newCount: AppCompatTextView = itemView.findViewById(R.id.newCount)
      newCount.visibility = View.GONE
      itemView.findViewById<AppCompatTextView>(R.id.message).setTextColor(
          ContextCompat.getColor(
              context, R.color.hintColorText
          )
      )
      itemView.findViewById<AppCompatTextView>(R.id.message).text = ""

      // A non-null received marks an incoming thread, whose message is shown as plain parsed HTML.
      // Otherwise the thread is outgoing and gets a check-mark prefix.
      if (item.received != null) {
        if (item.newCount != null) {
          newCount.visibility = View.VISIBLE
          newCount.text = "+" + item.newCount
          itemView.findViewById<AppCompatTextView>(R.id.message).setTextColor(
              ContextCompat.getColor(
                  context, R.color.md_red_500
              )
          )
        }
        // When message is null, the text stays "" from the reset above.
        if (item.message != null) {
          val message: AppCompatTextView = itemView.findViewById(R.id.message)
          message.text = Html.fromHtml(item.message)
        }
      } else {
        // For an outgoing thread, a non-null newCount gives a grey single check and a null one a
        // blue double check. For example, message "ok" with newCount null shows a blue "✓✓ "
        // before "ok". The message is concatenated into the HTML without escaping, so any markup
        // it contains is rendered.
        if (item.newCount != null) {
          if (item.message != null) {
            val message: AppCompatTextView = itemView.findViewById(R.id.message)
            message.text = Html.fromHtml("<font color=\"#999999\">" + "\u2713 " + "</font>" + item.message)
          }
        } else {
          if (item.message != null) {
            val message: AppCompatTextView = itemView.findViewById(R.id.message)
            message.text = Html.fromHtml("<font color=\"#33ccff\">" + "\u2713\u2713 " + "</font>" + item.message)
          }
        }
      }
    }
  }
}
