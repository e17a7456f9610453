package com.prisavik.ipalsmessenger.ui.feed

import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter

/**
 * Presenter interface of the activity used to show user feed.
 */
interface IFeedPresenter: IBasePresenter<IFeedView> {
    /**
     * withAnim decides whether the view's loading indicator is shown first.
     */
    fun requestFeed(withAnim: Boolean)
}
