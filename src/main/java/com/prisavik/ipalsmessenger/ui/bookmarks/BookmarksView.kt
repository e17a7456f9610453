package com.prisavik.ipalsmessenger.ui.bookmarks

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark
import com.prisavik.ipalsmessenger.ui.adapter.BookmarksAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseMvpActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import kotlinx.android.synthetic.main.activity_bookmarks.*

class BookmarksView : BaseMvpActivity<IBookmarksView, IBookmarksPresenter>(), IBookmarksView,
    AdapterItemListener {

    override var presenter: IBookmarksPresenter = BookmarksPresenter()

    //Bookmarks List
    val bookmarks = ArrayList<Bookmark>()

    /**
     * Gives layout id of a activity.
     *
     * @return layout id.
     */
    override val layoutId: Int
        get() = R.layout.activity_bookmarks

    /**
     * Do all task this function after onCreate is over.
     */
    override fun onActivityReady() {

        val gridLayoutManager = GridLayoutManager(this, 2)
        recyclerViewBookmarks.layoutManager = gridLayoutManager
        // The adapter shares this list, so the in-place changes below and notifyDataSetChanged
        // keep the grid current.
        recyclerViewBookmarks.adapter = BookmarksAdapter(this, bookmarks, this)

        //Request bookmarks from server.
        presenter.requestBookmarks(true)

        // The swipe indicator is stopped by onBookmarksEmpty or onBookmarksReceived, not here.
        swipeToRefreshBookmarks.setOnRefreshListener { presenter.requestBookmarks(false) }
    }

    /**
     * Opens the profile of the user whose picture was clicked.
     *
     * @param pos position of item clicked in adapter.
     */
    override fun onPictureClick(pos: Int) {
        // Throws if this bookmark has no userInfo.
        val userInfo = bookmarks[pos].userInfo!!

        val intent = Intent(this, ProfileView::class.java)
        // The profile screen is opened by username, passed under the "username" key.
        intent.putExtra("username", userInfo.username)
        startActivity(intent)
    }

    /**
     * Require the implementation of click listener for RecyclerViews.
     *
     * @param pos represents position of item in its associated data structure.
     */
    override fun onClick(pos: Int) {
        val userInfo = bookmarks[pos].userInfo!!

        val intent = Intent(this, ProfileView::class.java)
        intent.putExtra("username", userInfo.username)
        startActivity(intent)
    }

    /**
     * Shows dialog option.
     * It allows to view profile or removes bookmark.
     *
     * @param pos represents position of item in its associated data structure.
     */
    override fun onLongClick(pos: Int) {

        val userInfo = bookmarks[pos].userInfo
        // Both userInfo and its username must be non-null, or this throws.
        dialogUtils.showSomethingToDoWithBookmarkDialog(userInfo!!.username!!, object :
            DialogCallback<Int> {
            override fun onDialogPositive(data: Int) {
                // Dialog option index: 0 opens the profile, 1 removes the bookmark.
                when (data) {
                    0 -> {
                        val intent = Intent(this@BookmarksView, ProfileView::class.java)
                        intent.putExtra("username", userInfo.username)
                        startActivity(intent)
                    }
                    // The item is removed from the list by its id once the server confirms.
                    1 -> presenter.requestBookmarkToBeRemoved(bookmarks[pos].bookmarkId!!)
                }
            }

            override fun onDialogNegative() {

            }
        })
    }

    /**
     * Called when there are no bookmarks or the request failed.
     * Shows the no-data view and stops refreshing.
     */
    override fun onBookmarksEmpty() {
        showNoData()
        // Earlier bookmarks are dropped, so none stays listed beside the no-data view.
        bookmarks.clear()
        recyclerViewBookmarks.adapter?.notifyDataSetChanged()
        // Stops the swipe indicator after both empty results and errors.
        swipeToRefreshBookmarks.isRefreshing = false
    }

    /**
     * Called when bookmarks were received.
     * Updates adapter with new data.
     *
     * @param data Bookmarks.
     */
    override fun onBookmarksReceived(data: List<Bookmark>) {
        hideNoData()
        // The contents are replaced in place because the adapter holds this same list instance.
        bookmarks.clear()
        bookmarks.addAll(data)
        recyclerViewBookmarks.adapter?.notifyDataSetChanged()
        swipeToRefreshBookmarks.isRefreshing = false
    }

    /**
     * Called when a bookmark was removed on the server; removes the item
     * from the list and updates its adapter.
     *
     * @param bookmarkId id of the removed bookmark.
     */
    override fun onBookmarkRemoved(bookmarkId: String) {
        // Found by id, since the list may have changed since the long-click.
        bookmarks.removeAll { it.bookmarkId == bookmarkId }
        recyclerViewBookmarks.adapter?.notifyDataSetChanged()
    }
}
