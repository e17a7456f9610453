package com.prisavik.ipalsmessenger.ui.messages

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.callback.RequestCallback

/** Collects a callback's outcome: the data of onSuccess, or the messages of onError. */
class Outcome<T> : RequestCallback<T> {
    var data: T? = null
    var done = false
    val errors = ArrayList<String>()
    override fun onSuccess(data: T?, message: String) { this.data = data; done = true }
    override fun onError(message: String) { errors.add(message); done = true }
    override fun onCompleted() {}
}

/** Row [i] of the list as its adapter binds it. */
@Suppress("UNCHECKED_CAST")
fun row(rv: RecyclerView, i: Int): View {
    val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(rv, adapter.getItemViewType(i))
    adapter.bindViewHolder(holder, i)
    return holder.itemView
}
