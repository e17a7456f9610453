/*
 * Turns a feed request into view updates. requestFeed shows the loading indicator only when
 * withAnim is true and asks the model to fetch. An error, or a null or empty list, ends in
 * onFeedEmpty, while a non-empty list goes to onFeedReceived.
 */
package com.prisavik.ipalsmessenger.ui.feed

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.Feed
import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter

/**
 * Presenter implementation of the activity used to show user feed.
 */
class FeedPresenter : BasePresenter<IFeedView, IFeedModel>(), IFeedPresenter {

    override var dataSource: IFeedModel = FeedModel()

    override fun requestFeed(withAnim: Boolean) {
        if (withAnim) view.showLoading()

        dataSource.fetchFeed(object : RequestCallback<List<Feed>> {

            override fun onCompleted() {
                // Runs whenever the callback completes, even if withAnim was false and showLoading
                // was never called.
                view.hideLoading()
            }

            override fun onError(message: String) {
                view.onFeedEmpty()
                view.makeSnackbar(message)
            }

            override fun onSuccess(data: List<Feed>?, message: String) {
                if (data.isNullOrEmpty()) {
                    view.onFeedEmpty()
                } else {
                    view.onFeedReceived(data)
                }
            }
        })
    }
}
