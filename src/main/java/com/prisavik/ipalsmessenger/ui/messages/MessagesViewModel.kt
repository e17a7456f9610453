/*
 * Starts the first messages load for a filter through RequestHelper. The returned subscription is
 * registered with the inherited compositeDisposable, and results reach the caller only through the
 * callback.
 */
package com.prisavik.ipalsmessenger.ui.messages

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import com.prisavik.ipalsmessenger.ui.base.BaseViewModel
import timber.log.Timber

class MessagesViewModel(app: App) : BaseViewModel(app) {

    init {
        Timber.e("Created MessagesViewModel")
    }

    fun initLiveData(resetPagination: Boolean, filter: String, callback: RequestCallback<MessagesPage>) {
        // Both resetPagination and filter pass straight to RequestHelper; this view model stores
        // no messages itself.
        compositeDisposable.add(RequestHelper.loadInitialMessages(resetPagination, filter, callback))
    }
}
