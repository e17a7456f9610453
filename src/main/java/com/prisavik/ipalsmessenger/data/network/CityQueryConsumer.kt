/*
 * Passes the city list from a search response to the callback, but only when the response body
 * holds a non-empty items list.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.City
import com.prisavik.ipalsmessenger.data.network.model.response.CityResponse
import io.reactivex.functions.Consumer
import retrofit2.Response

internal class CityQueryConsumer(private val callback: RequestCallback<List<City>>) : Consumer<Response<CityResponse>> {

    @Throws(Exception::class)
    override fun accept(response: Response<CityResponse>) {
        // A null body, null items or an empty list leave the callback uncalled, with no error
        // either.
        if (response.body()?.items != null && response.body()!!.items.isNotEmpty()) {
            callback.onSuccess(response.body()!!.items, "")
        }
    }
}
