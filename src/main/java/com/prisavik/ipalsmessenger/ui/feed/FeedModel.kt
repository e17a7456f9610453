package com.prisavik.ipalsmessenger.ui.feed

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.Feed
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel

class FeedModel : BaseModel(), IFeedModel {
    override fun fetchFeed(callback: RequestCallback<List<Feed>>) {
        // Stores the request's disposable in the inherited compositeDisposable alongside other
        // subscriptions.
        compositeDisposable.add(RequestHelper.loadFeed(callback))
    }

}
