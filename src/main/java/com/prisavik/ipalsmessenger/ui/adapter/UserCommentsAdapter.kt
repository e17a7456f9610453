/*
 * Shows a list of user comments in a RecyclerView, one row per UserComment, each inflated from a
 * single layout and filled by the holder's bindData. Row clicks, long presses and taps on the
 * avatar are all reported to the AdapterItemListener as the adapter position given at bind time.
 * Because holders are recycled, bindData first resets the name color and hides the optional
 * fields, then applies only the values the item actually has.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The list is held as given and read on every count and bind; context is used both to inflate rows
 * and to resolve colors and start Glide loads.
 */
class UserCommentsAdapter(
    val context: Context,
    val list: List<UserComment>,
    val listener: AdapterItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val layoutId = R.layout.item_user_comment

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The cast always holds because onCreateViewHolder builds an Item for every view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position], context, position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing parent with attachToRoot false gives the row its layout params, while
        // RecyclerView attaches the view itself.
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return Item(view)
    }

    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(
            item: UserComment?,
            context: Context,
            pos: Int,
            listener: AdapterItemListener
        ) {

            // A null item skips every step below, so the row keeps whatever views and listeners it
            // already had.
            if (item != null) {

                // The lambda captures pos at bind time, so the listener gets the index this row
                // was bound with.
                itemView.setOnClickListener {
                    listener.onClick(pos)
                }

                // Returning true marks the long press as consumed, so it is not also delivered as
                // a normal click.
                itemView.setOnLongClickListener {
                    listener.onLongClick(pos)
                    true
                }

                // The hint color is applied first, so an absent sex value or any value other than
                // "female" or "male" ends with this color instead of a recycled row's color.
                itemView.findViewById<AppCompatTextView>(R.id.username).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.hintColorText
                    )
                )
                if (item.userInfo.sex != null && item.userInfo.sex.isNotEmpty()) {
                    when (item.userInfo.sex) {
                        "female" -> itemView.findViewById<AppCompatTextView>(R.id.username)
                            .setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.femaleColor
                                )
                            )

                        "male" -> itemView.findViewById<AppCompatTextView>(R.id.username)
                            .setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.maleColor
                                )
                            )
                    }
                }

                // All three optional fields start hidden, and each is shown again only when its
                // value is non-null and non-empty.
                itemView.findViewById<AppCompatTextView>(R.id.age).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.city).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.flag).visibility = View.GONE

                if (item.userInfo.age != null && item.userInfo.age.isNotEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.age).text =
                        item.userInfo.age
                    itemView.findViewById<AppCompatTextView>(R.id.age).visibility = View.VISIBLE
                }

                if (item.userInfo.location != null && item.userInfo.location.isNotEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.city).text =
                        item.userInfo.location
                    itemView.findViewById<AppCompatTextView>(R.id.city).visibility = View.VISIBLE
                }

                if (item.userInfo.flag != null && item.userInfo.flag.isNotEmpty()) {
                    Glide.with(context)
                        .load(
                            item.userInfo.flag.replace("https://https://", "https://")
                                .replace("https:https://", "https://")
                                .replace("https:https://", "https://")
                        )
                        .into(itemView.findViewById<ImageView>(R.id.flag))
                    itemView.findViewById<ImageView>(R.id.flag).visibility = View.VISIBLE
                }

                // With no picture, clearing the view cancels any load still pending for it and
                // removes a recycled row's previous image.
                if (item.userInfo.picture != null && item.userInfo.picture.isNotEmpty()) {
                    Glide.with(context)
                        .load(
                            item.userInfo.picture.replace("https://https://", "https://")
                                .replace("https:https://", "https://")
                                .replace("https:https://", "https://")
                        )
                        .into(itemView.findViewById<CircleImageView>(R.id.picture))
                } else Glide.with(context).clear(itemView.findViewById<CircleImageView>(R.id.picture))

                // This handler is on the avatar only, so a tap there goes to onPictureClick.
                itemView.findViewById<CircleImageView>(R.id.picture).setOnClickListener {
                    listener.onPictureClick(pos)
                }

                itemView.findViewById<CircleImageView>(R.id.picture)
                    .setBorderColor(ContextCompat.getColor(context, R.color.offlineColor))

                // Both a null and a false online value give the offline border color.
                if (item.userInfo.online != null && item.userInfo.online) {
                    itemView.findViewById<CircleImageView>(R.id.picture)
                        .setBorderColor(ContextCompat.getColor(context, R.color.onlineColor))
                } else {
                    itemView.findViewById<CircleImageView>(R.id.picture)
                        .setBorderColor(ContextCompat.getColor(context, R.color.offlineColor))
                }

                // Writing an empty string when there is no username replaces any name left from a
                // recycled row.
                if (item.userInfo.username != null && item.userInfo.username.isNotEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.username).text =
                        item.userInfo.username
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.username).text = ""
                }

                // No null check is made on comment, and an empty comment clears the message text.
                if (item.comment.isNotEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.message).text =
                        item.comment
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.message).text = ""
                }

                // The date is shown exactly as it arrives, with no parsing or formatting.
                if (item.date != null && item.date.isNotEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.sentAt).text =
                        item.date
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.sentAt).text = ""
                }

            }

        }

    }

}
