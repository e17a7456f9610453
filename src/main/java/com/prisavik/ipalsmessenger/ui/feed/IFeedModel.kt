package com.prisavik.ipalsmessenger.ui.feed

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.Feed
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel

/**
 * Model interface of the activity used to show user feed.
 */
interface IFeedModel : IBaseModel {
    /**
     * The result arrives through the callback, not as a return value.
     */
    fun fetchFeed(callback: RequestCallback<List<Feed>>)
}
