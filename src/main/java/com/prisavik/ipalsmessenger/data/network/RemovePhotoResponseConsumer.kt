/*
 * Interprets a raw response by status code alone. A 302 gives onSuccess with the deleted_photo
 * text and null data, and any other status gives onError with the an_error text.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

class RemovePhotoResponseConsumer(private val callback: RequestCallback<Any>) : Consumer<Response<ResponseBody>>
{
    override fun accept(t: Response<ResponseBody>) 
    {
        if (t.code() == 302) 
        {
            val message = App.appInstance.getString(R.string.deleted_photo)
            // The data argument is null because nothing is parsed from the response body.
            callback.onSuccess(null, message)
        } 
        else 
        {
            val message = App.appInstance.getString(R.string.an_error)
            callback.onError(message)
        }
    }
}
