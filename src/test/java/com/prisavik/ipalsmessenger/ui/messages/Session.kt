package com.prisavik.ipalsmessenger.ui.messages

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import org.junit.Assert.fail

/** Logs [user] in on the local site through the app's own call and stores it as LoginActivity does. */
fun AppTest.logIn(user: String = "anna") {
    var result: LoggedInUser? = null
    RequestHelper.loginInterpalsDirectly(user, user + "123", object : RequestCallback<LoggedInUser> {
        override fun onSuccess(data: LoggedInUser?, message: String) { result = data }
        override fun onError(message: String) = fail(message)
        override fun onCompleted() {}
    })
    waitUntil { result != null }
    Prefs.setUsername(user)
    Prefs.setPassword(user + "123")
    Prefs.setCurrentUser(result!!)
}

/** Collects a callback's outcome: the data of onSuccess, or the messages of onError. */
class Outcome<T> : RequestCallback<T> {
    var data: T? = null
    var done = false
    val errors = ArrayList<String>()
    override fun onSuccess(data: T?, message: String) { this.data = data; done = true }
    override fun onError(message: String) { errors.add(message); done = true }
    override fun onCompleted() {}
}

/** Every text shown under [v]. */
fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** Row [i] of the list as its adapter binds it. */
@Suppress("UNCHECKED_CAST")
fun row(rv: RecyclerView, i: Int): View {
    val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(rv, adapter.getItemViewType(i))
    adapter.bindViewHolder(holder, i)
    return holder.itemView
}
