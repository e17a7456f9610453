package com.prisavik.ipalsmessenger.ui.bookmarks

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel

/**
 * Each call starts a request whose result arrives through the callback; dispose cancels any still
 * pending.
 */
interface IBookMarksModel : IBaseModel {

    /**
     * Gets bookmarks from Service.
     *
     * @param callback interface implemented by requestee.
     */
    fun fetchBookmarks(callback: RequestCallback<List<Bookmark>>)

    /**
     * Removes bookmark from server.
     *
     * @param bookmarkId id of the removable bookmark.
     * @param callback   interface implemented by requestee.
     */
    fun removeBookmark(bookmarkId: String, callback: RequestCallback<Any>)
}
