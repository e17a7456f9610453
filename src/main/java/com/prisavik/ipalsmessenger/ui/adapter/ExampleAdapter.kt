/*
 * Supplies a RecyclerView with one item_message row per MessageThread in the given list:
 * onCreateViewHolder inflates each row into an Item, and onBindViewHolder passes the thread at
 * that position to Item.bindData.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.network.model.response.MessageThread

class ExampleAdapter(val context: Context, val list: List<MessageThread>, val listener: AdapterItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val layoutId = R.layout.item_message

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The cast holds because every holder comes from onCreateViewHolder as an Item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(list[position], context, position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return Item(view)
    }

    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: MessageThread, context: Context, pos: Int, listener: AdapterItemListener) {
        }
    }
}
