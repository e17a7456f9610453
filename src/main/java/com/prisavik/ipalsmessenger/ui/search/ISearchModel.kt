/*
 * Declares the search data source as a single asynchronous call that sends a SearchBody and
 * reports the resulting SearchResponse through the given callback.
 */
package com.prisavik.ipalsmessenger.ui.search

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel

interface ISearchModel : IBaseModel {
    fun search(searchBody: SearchBody, callback: RequestCallback<SearchResponse>)
}
