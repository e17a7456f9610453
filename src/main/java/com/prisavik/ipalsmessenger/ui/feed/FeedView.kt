/*
 * Shows the feed as a vertical list with dividers. onActivityReady connects the adapter to the
 * feeds list, requests the first load with the loading indicator, and makes swipe-to-refresh
 * request again without it. The presenter's callbacks refill feeds and stop the refresh spinner. A
 * tap on an entry with exactly one user opens that user's profile.
 */
package com.prisavik.ipalsmessenger.ui.feed

import android.content.Intent
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.network.model.response.Feed
import com.prisavik.ipalsmessenger.ui.adapter.FeedAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseMvpActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import kotlinx.android.synthetic.main.activity_feed.*

/**
 * The activity that implements the Feed View using MVP pattern
 */
class FeedView : BaseMvpActivity<IFeedView, IFeedPresenter>(), IFeedView, AdapterItemListener {

    override var presenter: IFeedPresenter = FeedPresenter()

    // Passed to FeedAdapter and changed in place by onFeedReceived, with notifyDataSetChanged
    // called after each change.
    private val feeds = ArrayList<Feed>()

    override val layoutId = R.layout.activity_feed

    override fun onActivityReady() {

        LinearLayoutManager(this).also {
            recyclerViewFeed.layoutManager = it
            recyclerViewFeed.addItemDecoration(
                DividerItemDecoration(
                    recyclerViewFeed.context,
                    it.orientation
                )
            )
        }

        recyclerViewFeed.adapter = FeedAdapter(this, feeds, this)
        presenter.requestFeed(true)

        swipeToRefreshFeed.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.requestFeed(false)
            }
        })
    }

    override fun onFeedReceived(data: List<Feed>) {
        hideNoData()
        swipeToRefreshFeed.isRefreshing = false
        // Replaces the contents rather than appending, so a refresh that returns two items leaves
        // exactly two rows.
        feeds.clear()
        feeds.addAll(data)
        recyclerViewFeed.adapter?.notifyDataSetChanged()
    }

    override fun onFeedEmpty() {
        showNoData()
        swipeToRefreshFeed.isRefreshing = false
    }

    override fun onPictureClick(pos: Int) {

    }

    override fun onClick(pos: Int) {
        // Only entries with exactly one user react to a tap; null users, or two or more users,
        // make the tap do nothing.
        if (feeds[pos].users != null && feeds[pos].users!!.size == 1) {
            //Open User Profile On Click
            val userInfo = feeds[pos].users!![0]
            val intent = Intent(this, ProfileView::class.java)
            intent.putExtra("username", userInfo.username)
            this.startActivity(intent)
        }
    }

    override fun onLongClick(pos: Int) {

    }

}
