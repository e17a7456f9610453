package com.prisavik.ipalsmessenger.ui.messages

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Row [i] of the list as its adapter binds it. */
@Suppress("UNCHECKED_CAST")
fun row(rv: RecyclerView, i: Int): View {
    val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(rv, adapter.getItemViewType(i))
    adapter.bindViewHolder(holder, i)
    return holder.itemView
}
