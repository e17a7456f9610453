/*
 * Sends a search through SearchModel and maps each callback outcome to exactly one of the view's
 * result methods. The loading indicator that may be shown at the start is hidden in onCompleted.
 */
package com.prisavik.ipalsmessenger.ui.search

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter

class SearchPresenter : BasePresenter<ISearchView, ISearchModel>(), ISearchPresenter {
    override var dataSource: ISearchModel = SearchModel()
    override fun requestSearch(searchBody: SearchBody, withAnim: Boolean) {
        if (withAnim) view.showLoading()
        dataSource.search(searchBody, object : RequestCallback<SearchResponse> {
            override fun onSuccess(data: SearchResponse?, message: String) {
                // Results take priority. A response with no results but a non-empty countries list
                // goes to the overload that takes the data. A null response, or one with neither
                // results nor countries, goes to the no-argument overload.
                when {
                    data != null && data.results.isNotEmpty() -> view.onSearchResultsReceived(data)
                    data?.countries != null && data.countries.isNotEmpty() -> view.onSearchResultsEmpty(data)
                    else -> view.onSearchResultsEmpty()
                }
            }

            // After showing the message, an error is treated the same as an empty search.
            override fun onError(message: String) {
                view.makeSnackbar(message)
                view.onSearchResultsEmpty()
            }

            // hideLoading is called here even when withAnim was false and no loading indicator was
            // shown.
            override fun onCompleted() {
                view.hideLoading()
            }
        })
    }
}
