/*
 * Shows a list of friends in a RecyclerView with one item_friend row per Friend, and reports taps
 * on each row back to a FriendAdapterItemListener. onCreateViewHolder always builds an Item
 * holder, and onBindViewHolder hands it the friend at that position along with the context and
 * listener. Every callback passes the row position rather than the Friend, so the listener has to
 * look the friend up in the same list this adapter holds. Rows are recycled, so each bind first
 * resets colours and button visibility and then applies that friend's state.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.FriendAdapterItemListener
import com.prisavik.ipalsmessenger.data.network.model.response.Friend
import de.hdodenhof.circleimageview.CircleImageView

class FriendsAdapter(
    val context: Context,
    val list: List<Friend>,
    val listener: FriendAdapterItemListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val layoutId: Int = R.layout.item_friend

    override fun getItemCount(): Int {
        return list.count()
    }


    /**
     * The cast holds because onCreateViewHolder only ever creates Item holders and the adapter has
     * a single view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FriendsAdapter.Item).bindData(list[position], context, position, listener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return FriendsAdapter.Item(view)
    }

    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(
            item: Friend,
            context: Context,
            pos: Int,
            listener: FriendAdapterItemListener
        ) {
            // Returning true marks the long press as handled, so the row's ordinary click does not
            // also fire.
            itemView.setOnLongClickListener {
                listener.onLongClick(pos)
                true
            }
            itemView.setOnClickListener {
                listener.onClick(pos)
            }
            // The picture has its own click listener, so a tap on the picture calls onPictureClick
            // and not the row's onClick.
            itemView.findViewById<CircleImageView>(R.id.picture).setOnClickListener {
                listener.onPictureClick(pos)
            }
            // Collapse duplicated scheme prefixes in the picture URL
            Glide.with(context)
                .load(
                    item.userInfo.picture?.replace("https://https://", "https://")
                        ?.replace("https:https://", "https://")
                        ?.replace("https:https://", "https://")
                )
                .into(itemView.findViewById<CircleImageView>(R.id.picture))
            Glide.with(context).load(item.userInfo.flag)
                .into(itemView.findViewById<ImageView>(R.id.flag))
            itemView.findViewById<AppCompatTextView>(R.id.username).text = item.userInfo.username
            itemView.findViewById<AppCompatTextView>(R.id.age).text = item.userInfo.age
            itemView.findViewById<AppCompatTextView>(R.id.city).text = item.userInfo.location
            // Comparing with true makes a null online flag show the offline border.
            if (item.userInfo.online == true) {
                itemView.findViewById<CircleImageView>(R.id.picture)
                    .setBorderColor(ContextCompat.getColor(context, R.color.onlineColor))
            } else {
                itemView.findViewById<CircleImageView>(R.id.picture)
                    .setBorderColor(ContextCompat.getColor(context, R.color.offlineColor))
            }
            // The username colour is reset first so a recycled row does not keep the last friend's
            // colour; any sex value other than "male" or "female", including null, keeps this hint
            // colour.
            itemView.findViewById<AppCompatTextView>(R.id.username)
                .setTextColor(ContextCompat.getColor(context, R.color.hintColorText))
            when (item.userInfo.sex) {
                "male" -> {
                    itemView.findViewById<AppCompatTextView>(R.id.username)
                        .setTextColor(ContextCompat.getColor(context, R.color.maleColor))
                }
                "female" -> {
                    itemView.findViewById<AppCompatTextView>(R.id.username)
                        .setTextColor(ContextCompat.getColor(context, R.color.femaleColor))
                }
            }
            // Both buttons are hidden by default because a recycled row that last showed a friend
            // request would otherwise still show them.
            itemView.findViewById<AppCompatButton>(R.id.btnAccept).visibility = View.GONE
            itemView.findViewById<AppCompatButton>(R.id.btnIgnore).visibility = View.GONE

            // A null request is treated as false, and the accept and ignore listeners are only
            // attached when the buttons are actually shown.
            if (item.request == true) {
                itemView.findViewById<AppCompatButton>(R.id.btnAccept).visibility = View.VISIBLE
                itemView.findViewById<AppCompatButton>(R.id.btnIgnore).visibility = View.VISIBLE
                itemView.findViewById<AppCompatButton>(R.id.btnAccept).setOnClickListener {
                    listener.onAcceptFriendRequestClick(pos)
                }
                itemView.findViewById<AppCompatButton>(R.id.btnIgnore).setOnClickListener {
                    listener.onIgnoreFriendRequestClick(pos)
                }
            }
        }
    }
}
