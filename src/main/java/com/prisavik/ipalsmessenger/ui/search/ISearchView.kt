/*
 * Declares the search outcomes: results found, no results but the response kept, or no usable
 * response at all.
 */
package com.prisavik.ipalsmessenger.ui.search

import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

interface ISearchView : IBaseView {
    fun onSearchResultsReceived(data: SearchResponse)
    fun onSearchResultsEmpty(data: SearchResponse)
    fun onSearchResultsEmpty()
}
