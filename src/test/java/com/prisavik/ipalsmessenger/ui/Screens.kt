package com.prisavik.ipalsmessenger.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.SnackbarContentLayout
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Logs [username] (password username + "123") in through the app's login call and stores it as LoginActivity does. */
fun AppTest.logIn(username: String): LoggedInUser {
    var user: LoggedInUser? = null
    RequestHelper.loginInterpalsDirectly(username, username + "123", object : RequestCallback<LoggedInUser> {
        override fun onSuccess(data: LoggedInUser?, message: String) { user = data }
        override fun onError(message: String) = fail(message)
        override fun onCompleted() {}
    })
    waitUntil { user != null }
    Prefs.setUsername(username)
    Prefs.setPassword(username + "123")
    Prefs.setCurrentUser(user)
    return user!!
}

/** Every view under this one, itself first. */
fun View.allViews(): List<View> =
    if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).allViews() } else listOf(this)

fun Activity.textViews(text: String) = window.decorView.allViews().filterIsInstance<TextView>().filter { it.text.toString() == text }

/** Taps the row of the navigation drawer's list that shows [title]. */
fun Activity.tapDrawerItem(title: String) {
    var row: View = textViews(title).single()
    while (row.parent !is RecyclerView) row = row.parent as View
    row.performClick()
}

/** The text of the snackbar shown in this activity, if any. */
fun Activity.snackbarText() = window.decorView.allViews().filterIsInstance<SnackbarContentLayout>().lastOrNull()?.messageView?.text?.toString()

/** The services started since the last call, in order. */
fun startedServices(): List<Intent> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.toList()
