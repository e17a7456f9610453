package com.prisavik.ipalsmessenger.ui.bookmarks

import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter

/**
 * requestBookmarks may run repeatedly from pull-to-refresh; each successful result replaces the
 * whole list.
 */
interface IBookmarksPresenter : IBasePresenter<IBookmarksView> {
    /**
     * Request for bookmarks.
     *
     * @param withAnim whether loading anim is to included or not.
     */
    fun requestBookmarks(withAnim: Boolean)

    /**
     * Remove bookmark from server.
     *
     * @param bookmarkId indicates id of removable bookmark.
     */
    fun requestBookmarkToBeRemoved(bookmarkId: String)
}
