/*
 * Forwards the end of the search stream to onCompleted; it accepts a callback of any result type.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Action

class SearchCompleteAction(private val callback: RequestCallback<*>) : Action
{
    override fun run() 
    {
        callback.onCompleted()
    }
}
