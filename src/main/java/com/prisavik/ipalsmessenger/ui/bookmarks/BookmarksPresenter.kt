/*
 * Turns bookmark request results into view calls for loading, the list, the empty state and
 * snackbar messages. It owns its model, which BasePresenter disposes on detach. The view must be
 * attached before any request, since the callbacks call it.
 */
package com.prisavik.ipalsmessenger.ui.bookmarks

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark
import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter

class BookmarksPresenter : BasePresenter<IBookmarksView, IBookMarksModel>(), IBookmarksPresenter {

    override var dataSource: IBookMarksModel = BookmarksModel()

    override fun requestBookmarks(withAnim: Boolean) {

        // Pull-to-refresh passes false, because the swipe indicator is already showing.
        if (withAnim) {
            view.showLoading()
        }
        dataSource.fetchBookmarks(object : RequestCallback<List<Bookmark>> {
            override fun onCompleted() {
                view.hideLoading()
            }

            // A failure is shown like an empty result, so any list already on screen is cleared.
            override fun onError(message: String) {
                view.makeSnackbar(message)
                view.onBookmarksEmpty()
            }

            override fun onSuccess(data: List<Bookmark>?, message: String) {
                // A null list and [] both lead to onBookmarksEmpty.
                if (data.isNullOrEmpty()) {
                    view.onBookmarksEmpty()
                } else {
                    // isNullOrEmpty's contract smart-casts data to a non-null list here.
                    view.onBookmarksReceived(data)
                }
            }
        })
    }

    override fun requestBookmarkToBeRemoved(bookmarkId: String) {
        dataSource.removeBookmark(bookmarkId, object : RequestCallback<Any> {
            // Removal shows no loading, so there is nothing to hide.
            override fun onCompleted() {

            }

            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onSuccess(data: Any?, message: String) {
                // The local item goes only after the server confirms, found again by its id.
                view.onBookmarkRemoved(bookmarkId)
                // Shows the server's message for the removal.
                view.makeSnackbar(message)
            }
        })
    }
}
