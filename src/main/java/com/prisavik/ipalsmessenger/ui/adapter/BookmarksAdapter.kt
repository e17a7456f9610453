/*
 * Renders bookmarked users in a RecyclerView. Each item_bookmark row shows a username, age, city,
 * profile picture and flag, tinted by the stored theme and by the user's sex. onCreateViewHolder
 * inflates rows into Item holders, and onBindViewHolder casts back and calls bindData with the
 * bookmark, its position and the shared listener. bindData reads Prefs.theme() on every bind, so a
 * theme change appears on rows as they are rebound. Each field is either filled or cleared,
 * because rows are reused between bookmarks.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark
import com.prisavik.ipalsmessenger.data.prefs.Prefs

class BookmarksAdapter(
    val context: Context,
    val list: List<Bookmark>,
    val listener: AdapterItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val layoutId: Int = R.layout.item_bookmark

    override fun getItemCount(): Int = list.size

    /**
     * The cast holds because onCreateViewHolder only returns Item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position], context, position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return Item(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(
            item: Bookmark?,
            context: Context,
            pos: Int,
            listener: AdapterItemListener
        ) {
            // Clicks and long presses report to the listener the position captured at this bind.
            itemView.setOnClickListener {
                listener.onClick(pos)
            }

            itemView.setOnLongClickListener {
                listener.onLongClick(pos)
                // Returning true consumes the long press, so no click follows.
                return@setOnLongClickListener true
            }

            // Only the dark and light values set the background. Any other value leaves whatever
            // color the row already has, including one set while it showed an earlier bookmark.
            val theme = Prefs.theme()
            if (theme == Theme.DARK.theme) {
                itemView.findViewById<LinearLayout>(R.id.layout)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.chatBubbleIncomingDarkBackground
                        )
                    )
            } else if (theme == Theme.LIGHT.theme) {
                itemView.findViewById<LinearLayout>(R.id.layout)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.chatBubbleIncomingLightBackground
                        )
                    )
            }

            // For a null bookmark, only the listeners and background are updated. Every text and
            // image then stays as the previous bind left it.
            if (item != null) {
                // A null or empty username empties the text view, so a recycled row keeps nothing of
                // the previous user; age, location and the two pictures below follow the same rule.
                if (item.userInfo?.username != null && item.userInfo!!.username!!.isNotEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.username).text =
                        item.userInfo!!.username
                } else itemView.findViewById<AppCompatTextView>(R.id.username).text = ""
                // The color is reset to the hint color first, so a recycled row never keeps a
                // gendered tint, and the when below then overrides it. For example, sex "female"
                // ends with femaleColor, while "other" or an empty value stays on hintColorText.
                itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                    ContextCompat.getColor(
                        context, R.color.hintColorText
                    )
                )
                if (item.userInfo?.sex != null && item.userInfo!!.sex!!.isNotEmpty()) {
                    when (item.userInfo!!.sex) {
                        "male" ->
                            itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                                ContextCompat.getColor(
                                    context, R.color.maleColor
                                )
                            )

                        "female" ->
                            itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                                ContextCompat.getColor(
                                    context, R.color.femaleColor
                                )
                            )
                    }
                }

                if (item.userInfo?.age != null && item.userInfo!!.age!!.isNotEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.age).text =
                        item.userInfo!!.age
                } else itemView.findViewById<AppCompatTextView>(R.id.age).text = ""

                if (item.userInfo?.location != null && item.userInfo!!.location!!.isNotEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.city).text =
                        item.userInfo!!.location
                } else itemView.findViewById<AppCompatTextView>(R.id.city).text = ""
                if (item.userInfo?.picture != null && item.userInfo!!.picture!!.isNotEmpty()) {
                    // Repair picture URLs that arrive with a doubled scheme
                    Glide.with(context).load(
                        item.userInfo!!.picture!!.replace("https://https://", "https://").replace(
                            "https:https://", "https://"
                        )
                    ).into(itemView.findViewById<ImageView>(R.id.profilePicture))
                } else Glide.with(context).clear(itemView.findViewById<ImageView>(R.id.profilePicture))

                // The flag URL is loaded exactly as given, without the scheme repair applied to
                // the profile picture. Clearing in the else branch keeps a recycled row from
                // showing an old flag.
                if (item.userInfo?.flag != null && item.userInfo!!.flag!!.isNotEmpty()) {
                    Glide.with(context).load(
                        item.userInfo!!.flag
                    ).into(itemView.findViewById<ImageView>(R.id.flag))
                } else Glide.with(context).clear(itemView.findViewById<ImageView>(R.id.flag))
            }
        }
    }
}
