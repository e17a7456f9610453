package com.prisavik.ipalsmessenger.ui.bookmarks

import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

/**
 * Results of requestBookmarks arrive through onBookmarksEmpty or onBookmarksReceived;
 * onBookmarkRemoved gets the id of the removed bookmark.
 */
interface IBookmarksView : IBaseView {
    /**
     * Called when there are no bookmarks or the request failed.
     * Shows the no-data view.
     */
    fun onBookmarksEmpty()

    /**
     * Called when bookmarks were received.
     * Updates adapter with new data.
     *
     * @param data Bookmarks.
     */
    fun onBookmarksReceived(data: List<Bookmark>)

    /**
     * Called when a bookmark was removed on the server; removes the item
     * from the list and updates its adapter.
     *
     * @param bookmarkId id of the removed bookmark.
     */
    fun onBookmarkRemoved(bookmarkId: String)
}
