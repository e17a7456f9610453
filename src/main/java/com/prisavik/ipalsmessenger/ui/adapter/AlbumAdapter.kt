/*
 * Shows albums in a RecyclerView, one inflated item_album row per entry, with a cover, a title and
 * a stats line, and sends taps back to a shared listener. onCreateViewHolder creates Item holders,
 * and onBindViewHolder casts each holder back to Item and passes it the album at that position, so
 * the two methods must keep agreeing on the holder type.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.network.model.response.Album

class AlbumAdapter(
    val context: Context,
    val list: List<Album>,
    val listener: AdapterItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    val layoutId: Int = R.layout.item_album

    override fun getItemCount(): Int = list.size

    /**
     * The cast holds because onCreateViewHolder only ever returns Item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position], context, position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return Item(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(
            item: Album?,
            context: Context,
            pos: Int,
            listener: AdapterItemListener
        ) {
            // The listeners are replaced on every bind, so a recycled row reports the position it
            // was last bound to.
            itemView.setOnClickListener {
                listener.onClick(pos)
            }

            itemView.setOnLongClickListener {
                listener.onLongClick(pos)

                // Returning true consumes the long press, so no click follows it.
                return@setOnLongClickListener true
            }


            // Repair picture URLs that arrive with a doubled scheme
            Glide.with(context).load(
                item!!.picture.replace("https://https://", "https://")
                    .replace("https:https://", "https://").replace("https:https://", "https://")
            )
                .into(itemView.findViewById<ImageView>(R.id.cover))

            // The ?. skips the assignment if the inflated layout has no such view.
            itemView.findViewById<AppCompatTextView>(R.id.title)?.text = item.title

            itemView.findViewById<AppCompatTextView>(R.id.stats)?.text = item.stats
        }
    }
}
