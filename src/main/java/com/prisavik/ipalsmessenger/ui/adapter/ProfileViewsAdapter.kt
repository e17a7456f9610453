/*
 * Shows a list of ProfileView entries in a RecyclerView, with one item_profile_view row per entry.
 * getItemCount and onBindViewHolder both read the same list. onCreateViewHolder wraps each
 * inflated row in Item, whose bindData copies one entry into the row's views and reports click and
 * long-click positions to the AdapterItemListener. Rows are recycled, so bindData overwrites or
 * blanks the fields it fills on every bind. The row background follows the theme stored in Prefs.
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
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import com.prisavik.ipalsmessenger.data.prefs.Prefs

/**
 * The positions passed to listener are indexes into this same list, since item count and binding
 * both read it directly.
 */
class ProfileViewsAdapter(
    val context: Context,
    val list: List<ProfileView>,
    val listener: AdapterItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The single layout inflated for every row; the adapter has one view type only.
     */
    val layoutId = R.layout.item_profile_view
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * onCreateViewHolder only ever returns Item, so the cast holds; context and listener are
     * handed down from the adapter.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(
            item = list[position],
            context = context,
            pos = position,
            listener = listener
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With attachToRoot false, the row takes the parent's layout params but is not added to
        // it; RecyclerView attaches it itself.
        val root = LayoutInflater.from(context)
            .inflate(layoutId, parent, false)
        return Item(root)
    }


    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs on every bind, including on recycled holders, so each value set here must replace
         * whatever the previous item left in the row.
         */
        fun bindData(
            item: ProfileView,
            context: Context,
            pos: Int,
            listener: AdapterItemListener,
        ) {
            // Both listeners capture pos from this bind, so callbacks report the position the row
            // had when it was last bound.
            itemView.setOnClickListener {
                listener.onClick(pos)
            }
            itemView.setOnLongClickListener {
                listener.onLongClick(pos)
                // Returning true consumes the long press, so the plain click listener does not
                // also fire for it.
                true
            }
            with(itemView) {
                // Prefs.theme() is matched against each Theme constant's theme value; any other
                // value leaves the background as the recycled row had it.
                when (Prefs.theme()) {
                    Theme.DARK.theme -> {
                        findViewById<LinearLayout>(R.id.layout)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.chatBubbleIncomingDarkBackground
                                )
                            )
                    }

                    Theme.LIGHT.theme -> {
                        findViewById<LinearLayout>(R.id.layout)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.chatBubbleIncomingLightBackground
                                )
                            )
                    }
                }
                // A null or empty date blanks the field so a recycled row does not keep the
                // previous entry's date.
                if (!item.date.isNullOrEmpty()) {
                    findViewById<AppCompatTextView>(R.id.date)
                        .text = item.date
                } else findViewById<AppCompatTextView>(R.id.date).text = ""
                val userInfo = item.userInfo
                // When userInfo is null, none of the user fields below are written.
                if (userInfo != null) {
                    if (!userInfo.username.isNullOrEmpty()) {
                        findViewById<AppCompatTextView>(R.id.username)
                            .text = userInfo.username
                    } else findViewById<AppCompatTextView>(R.id.username).text = ""
                    // Hint color is set first as the default, so a row that was colored for "male"
                    // and is rebound with another sex value falls back to it.
                    findViewById<AppCompatTextView>(R.id.username)
                        .setTextColor(
                            ContextCompat.getColor(
                                context, R.color.hintColorText
                            )
                        )
                    // Only the exact lowercase strings "male" and "female" change the color;
                    // "Male" or any other value keeps the hint color.
                    if (!userInfo.sex.isNullOrEmpty()) {
                        when (userInfo.sex!!) {
                            "male" -> {
                                findViewById<AppCompatTextView>(R.id.username).setTextColor(
                                    ContextCompat.getColor(
                                        context, R.color.maleColor
                                    )
                                )
                            }
                            "female" -> {
                                findViewById<AppCompatTextView>(R.id.username).setTextColor(
                                    ContextCompat.getColor(
                                        context, R.color.femaleColor
                                    )
                                )
                            }
                        }
                    }
                    if (!userInfo.age.isNullOrEmpty()) {
                        findViewById<AppCompatTextView>(R.id.age)
                            .text = userInfo.age
                    } else findViewById<AppCompatTextView>(R.id.age).text = ""
                    if (!userInfo.location.isNullOrEmpty()) {
                        findViewById<AppCompatTextView>(R.id.city)
                            .text = userInfo.location
                    } else findViewById<AppCompatTextView>(R.id.city).text = ""
                    if (!userInfo.picture.isNullOrEmpty()) {
                        // Collapse duplicated scheme prefixes in the URL
                        Glide.with(context).load(
                            userInfo.picture!!
                                .replace("https://https://", "https://")
                                .replace("https:https://", "https://")
                                .replace("https:https://", "https://")
                        ).into(
                            findViewById<ImageView>(
                                R.id.profilePicture
                            )
                        )
                    } else Glide.with(context).clear(findViewById<ImageView>(R.id.profilePicture))
                    // The flag URL gets the same prefix cleanup as the picture, and a missing flag
                    // clears the view for the same recycling reason.
                    if (!userInfo.flag.isNullOrEmpty()) {
                        Glide.with(context).load(
                            userInfo.flag!!
                                .replace("https://https://", "https://")
                                .replace("https:https://", "https://")
                                .replace("https:https://", "https://")
                        ).into(
                            findViewById<ImageView>(
                                R.id.flag
                            )
                        )
                    } else Glide.with(context).clear(findViewById<ImageView>(R.id.flag))
                }
            }
        }
    }
}
