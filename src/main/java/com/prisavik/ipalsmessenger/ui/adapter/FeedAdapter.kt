/*
 * Shows a list of Feed entries in a RecyclerView, using one row layout for every entry.
 * onCreateViewHolder inflates the row and wraps it in Item, and onBindViewHolder hands Item the
 * entry, its position and the listener. Item.bindData first clears anything a recycled row may
 * still show from an earlier entry. It then fills the row by the entry's type string: a user's
 * picture, name and sex-based colour for "photo" and "birthday", extra thumbnails for "photo", and
 * a comma-separated list of coloured names for "update". Taps and long presses report the row's
 * position to the listener.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.network.model.response.Feed

import de.hdodenhof.circleimageview.CircleImageView

/**
 * context is used both to inflate rows and, inside bindData, for Glide loads and colour lookups.
 */
class FeedAdapter(
    val context: Context,
    val list: List<Feed>,
    val listener: AdapterItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every row uses this one layout; getItemViewType is not overridden, so all rows share the
     * default view type.
     */
    val layoutId: Int = R.layout.item_feed

    override fun getItemCount(): Int = list.size

    /**
     * The cast holds because onCreateViewHolder only ever creates Item holders.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position], context, position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false so RecyclerView adds the row itself, while parent still lets the
        // layout's root layout params resolve against it.
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return Item(view)
    }

    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both listeners are replaced on every bind and capture pos as it was at this bind.
         */
        fun bindData(item: Feed, context: Context, pos: Int, listener: AdapterItemListener) {

            itemView.setOnClickListener {
                listener.onClick(pos)
            }
            itemView.setOnLongClickListener {
                listener.onLongClick(pos)
                // Returning true marks the long press as consumed, so no normal click follows it.
                true
            }

            itemView.findViewById<AppCompatTextView>(R.id.message).text = item.content
            itemView.findViewById<AppCompatTextView>(R.id.sentAt).text = item.date

            // Rows are recycled, so thumbnails or names added by an earlier bind are removed and
            // the strip is hidden; only "photo" with thumbnails and "update" with users show it
            // again.
            itemView.findViewById<LinearLayout>(R.id.extraContent).removeAllViews()
            itemView.findViewById<HorizontalScrollView>(R.id.extraContentLayout).visibility =
                View.GONE

            // The picture, username and its colour are reset too; an unknown type then sets only
            // message and date.
            Glide.with(context).clear(itemView.findViewById<CircleImageView>(R.id.picture))
            itemView.findViewById<AppCompatTextView>(R.id.username).text = ""
            itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                ContextCompat.getColor(context, R.color.hintColorText)
            )
            // Only "photo", "birthday" and "update" add content; any other value falls through
            // with the reset values.
            when (item.type) {
                "photo" -> {
                    Glide.with(context).load(
                        item.users!![0].picture!!
                            .replace("https://https://", "https://")
                            .replace("https:https://", "https://")
                            .replace("https:https://", "https://")
                    ).into(itemView.findViewById<CircleImageView>(R.id.picture))
                    itemView.findViewById<AppCompatTextView>(R.id.username).text =
                        item.users!![0].username
                    // Any sex other than "female" or "male" keeps the reset color.
                    when (item.users!![0].sex) {
                        "female" -> {
                            itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                                ContextCompat.getColor(context, R.color.femaleColor)
                            )
                        }
                        "male" -> {
                            itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                                ContextCompat.getColor(context, R.color.maleColor)
                            )
                        }

                    }
                    // Thumbnails are added only when the list has entries; an empty list leaves
                    // the strip hidden as reset above.
                    if (item.extraThumbs != null && item.extraThumbs!!.isNotEmpty()) {
                        itemView.findViewById<HorizontalScrollView>(R.id.extraContentLayout).visibility =
                            View.VISIBLE
                        item.extraThumbs!!.forEach { thumbUrl ->
                            val icon = ImageView(context)
                            itemView.findViewById<LinearLayout>(R.id.extraContent)
                                .addView(icon)
                            // The new ImageView gets layout params only when it is added to the
                            // LinearLayout, so sizing comes after addView; 200 is in pixels, not
                            // dp.
                            icon.layoutParams.apply {
                                height = 200
                                width = 200
                            }
                            Glide.with(context).load(
                                thumbUrl
                                    .replace("https://https://", "https://")
                                    .replace("https:https://", "https://")
                                    .replace("https:https://", "https://")
                            ).into(icon)
                        }
                    }
                }
                "birthday" -> {
                    // Same precondition and URL clean-up as "photo", but birthday rows never show
                    // the extra strip.
                    Glide.with(context).load(
                        item.users!![0].picture!!
                            .replace("https://https://", "https://")
                            .replace("https:https://", "https://")
                            .replace("https:https://", "https://")
                    ).into(itemView.findViewById<CircleImageView>(R.id.picture))
                    itemView.findViewById<AppCompatTextView>(R.id.username).text =
                        item.users!![0].username
                    when (item.users!![0].sex) {
                        "female" -> {
                            itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                                ContextCompat.getColor(context, R.color.femaleColor)
                            )
                        }
                        "male" -> {
                            itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                                ContextCompat.getColor(context, R.color.maleColor)
                            )
                        }

                    }
                }
                "update" -> {
                    // Update rows show a fixed drawable instead of a user picture and leave the
                    // header name empty, because the users are listed in the strip instead.
                    Glide.with(context).load(R.drawable.ic_update)
                        .into(itemView.findViewById<CircleImageView>(R.id.picture))
                    itemView.findViewById<AppCompatTextView>(R.id.username).text =
                        ""
                    // Unlike the other types, null or empty users is allowed here and just leaves
                    // the strip hidden.
                    if (item.users != null && item.users!!.isNotEmpty()) {
                        itemView.findViewById<HorizontalScrollView>(R.id.extraContentLayout).visibility =
                            View.VISIBLE
                        item.users!!.forEachIndexed { index, user ->
                            val nameView = TextView(context)
                            itemView.findViewById<LinearLayout>(R.id.extraContent)
                                .addView(nameView)
                            nameView.text = user.username
                            // Names with other sex values keep the new TextView's default colour,
                            // not hintColorText.
                            when (user.sex) {
                                "female" -> {
                                    nameView.setTextColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.femaleColor
                                        )
                                    )
                                }
                                "male" -> {
                                    nameView.setTextColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.maleColor
                                        )
                                    )
                                }

                            }
                            // A separator follows every name but the last: three users give "A",
                            // ", ", "B", ", ", "C" as five views.
                            if (index != item.users!!.size - 1) {
                                val comma = TextView(context)
                                itemView.findViewById<LinearLayout>(R.id.extraContent)
                                    .addView(comma)
                                comma.text = ", "
                            }
                        }
                    }
                }
            }
        }
    }
}
