/*
 * Lists the photos of an album in a RecyclerView using item_album_photo rows. Each row loads its
 * cover with Glide and shows a comment count when there is one. onCreateViewHolder makes Item
 * holders, and onBindViewHolder casts back to Item and calls bindData with the photo, its position
 * and the shared listener. Clicks and long presses go back through that listener by position.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto

class AlbumPhotoAdapter(
    val context: Context,
    val list: List<AlbumPhoto>,
    val listener: AdapterItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val layoutId: Int = R.layout.item_album_photo

    override fun getItemCount(): Int = list.size

    /**
     * Only Item holders are created, so this cast never meets another type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position], context, position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return Item(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The annotation silences the lint warning raised by building the count label through
         * string concatenation below.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(
            item: AlbumPhoto?,
            context: Context,
            pos: Int,
            listener: AdapterItemListener
        ) {
            // Both listeners capture pos from this bind. Rebinding replaces them, so a recycled
            // row reports its current position.
            itemView.setOnClickListener {
                listener.onClick(pos)
            }

            itemView.setOnLongClickListener {
                listener.onLongClick(pos)

                // true consumes the long press, so it does not also trigger onClick.
                return@setOnLongClickListener true
            }

            // Repair picture URLs that arrive with a doubled scheme
            Glide.with(context).load(
                item!!.picture.replace("https://https://", "https://")
                    .replace("https:https://", "https://")
            ).into(itemView.findViewById<ImageView>(R.id.cover))

            // item is known to be non-null here after the item!! above. A count of zero and a null
            // count both hide the label, while a count of 3 shows "3 comments". Visibility is set
            // in both branches because a recycled row may arrive hidden or shown from its previous
            // photo.
            if (item.commentCount == 0 || item.commentCount == null) {
                itemView.findViewById<TextView>(R.id.commentsCount).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.commentsCount).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.commentsCount).text =
                    item.commentCount.toString() + " comments"
            }
        }
    }
}
