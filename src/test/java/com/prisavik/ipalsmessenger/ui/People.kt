package com.prisavik.ipalsmessenger.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.stubs.SiteServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts [c] and lets its first frame (options menu) run before the site answers, as on a device. */
fun <T : Activity> open(c: Class<T>, vararg extras: Pair<String, String>): T = synchronized(SiteServer.state) {
    Robolectric.buildActivity(c, Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get().also { settle() }
}

/** Advances the clock so that frames and animations already posted run. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

/** The row at [pos] as the list shows it: scrolled to and laid out. */
fun AppTest.row(rv: RecyclerView, pos: Int): View {
    rv.scrollToPosition(pos)
    waitUntil { rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 400); rv.findViewHolderForAdapterPosition(pos) != null }
    return rv.findViewHolderForAdapterPosition(pos)!!.itemView
}

/** Binds item [pos] into the row [row] shows, as a recycled row is bound. */
@Suppress("UNCHECKED_CAST")
fun rebind(rv: RecyclerView, row: View, pos: Int) =
    (rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(rv.getChildViewHolder(row), pos)

/** Picks entry [i] of the list dialog the app showed last. */
fun pickInDialog(i: Int) = (ShadowDialog.getLatestDialog() as MaterialDialog).let { it.onItemSelected(it, View(it.context), i, null, false) }

/** Runs the pull-to-refresh listener as a swipe would. */
fun pull(srl: SwipeRefreshLayout) =
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

/** The next activity [a] starts, once it does. */
fun AppTest.awaitStart(a: Activity): Intent {
    var i: Intent? = null
    waitUntil { i = shadowOf(a).nextStartedActivity; i != null }
    return i!!
}
