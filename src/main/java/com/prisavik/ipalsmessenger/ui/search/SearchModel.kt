/*
 * Implements the search data source by passing the body and callback to RequestHelper.search.
 * Results reach the caller only through the callback, never as a return value.
 */
package com.prisavik.ipalsmessenger.ui.search

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel

class SearchModel : BaseModel(), ISearchModel {
    override fun search(searchBody: SearchBody, callback: RequestCallback<SearchResponse>) {
        // The request's disposable is tracked in compositeDisposable together with the model's other
        // requests.
        compositeDisposable.add(RequestHelper.search(searchBody, callback))
    }
}
