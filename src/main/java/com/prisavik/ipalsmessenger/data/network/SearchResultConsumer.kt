/*
 * Final step of the search stream: each parsed ApiResponse and the stored callback are handed
 * together to RequestHelper.deliverCallback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import io.reactivex.functions.Consumer

class SearchResultConsumer(private val callback: RequestCallback<SearchResponse>) : Consumer<ApiResponse<SearchResponse>>
{
    override fun accept(t: ApiResponse<SearchResponse>) 
    {
        // No checks happen here; all handling of t is left to RequestHelper.
        RequestHelper.deliverCallback(t, callback)
    }
}
