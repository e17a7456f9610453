package com.prisavik.ipalsmessenger.ui.profile

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.stubs.User
import com.prisavik.ipalsmessenger.ui.allViews
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.row
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** A test signed in as anna the way LoginActivity signs in, with ways to work the app's dialogs and lists. */
abstract class SignedInTest : AppTest() {

    val site get() = SiteServer.state

    @Before
    fun logInAnna() {
        logIn("anna")
    }

    /** Runs [f] on the site's state under its lock (the site answers on its own threads). */
    fun <T> onSite(f: () -> T): T = synchronized(site) { f() }

    /** Adds [n] members in Berlin who never logged in, so search results run over more than one page. */
    fun addPenPals(n: Int) = onSite {
        for (k in 1..n) site.users["pal$k"] = User("${3000 + k}", "pal$k", "x", "", "Pal", "male", LocalDate.of(1990, 1, 1),
            2950159, 2950159, listOf("de" to 5), emptyList(), listOf("friend"), true, false, 0L)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    fun positive(d: MaterialDialog = dialog()) { d.getActionButton(DialogAction.POSITIVE).performClick(); idle() }

    /** Taps the row showing [text] in the latest dialog's list. */
    fun tapItem(text: String) {
        idle()
        var v: View = dialog().window!!.decorView.allViews().firstOrNull { it is TextView && it.text.toString() == text }
            ?: throw AssertionError("no item $text")
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick(); idle()
    }

    /** The text of view [id] in every row of [list]. */
    fun texts(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id).text.toString().trim() }
}
