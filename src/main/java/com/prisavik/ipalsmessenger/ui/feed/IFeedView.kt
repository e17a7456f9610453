package com.prisavik.ipalsmessenger.ui.feed

import com.prisavik.ipalsmessenger.data.network.model.response.Feed
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

/**
 * View interface of the activity used to show user feed.
 */
interface IFeedView: IBaseView {
    fun onFeedReceived(data: List<Feed>)
    /**
     * Called for a null or empty result and after a failed request.
     */
    fun onFeedEmpty()
}
