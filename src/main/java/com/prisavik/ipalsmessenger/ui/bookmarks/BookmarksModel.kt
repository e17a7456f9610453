/*
 * Starts bookmark network requests through RequestHelper and keeps each returned Disposable in the
 * shared composite, so the presenter's detach cancels them. Results go straight to the caller's
 * callback.
 */
package com.prisavik.ipalsmessenger.ui.bookmarks

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel

class BookmarksModel : BaseModel(), IBookMarksModel {

    override fun fetchBookmarks(callback: RequestCallback<List<Bookmark>>) {
        compositeDisposable.add(RequestHelper.loadBookmarks(callback))
    }

    override fun removeBookmark(bookmarkId: String, callback: RequestCallback<Any>) {
        compositeDisposable.add(RequestHelper.removeBookmark(bookmarkId, callback))
    }
}
