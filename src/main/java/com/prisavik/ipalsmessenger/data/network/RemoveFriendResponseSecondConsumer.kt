/*
 * Has the same logic as RemoveFriendResponseConsumer. A 302 status leads to onSuccess with the
 * removed_friend text, and any other status leads to onError with an_error; the response body is
 * ignored.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

class RemoveFriendResponseSecondConsumer(private val callback: RequestCallback<Any>) : Consumer<Response<ResponseBody>>
{
    override fun accept(t: Response<ResponseBody>)
    {
        // Only HTTP 302 counts as success. Any other status goes to onError with generic text.
        if(t.code() == 302)
        {
            val message = App.appInstance.getString(R.string.removed_friend)
            // The data argument is null here, so callback code must not expect a payload on
            // success.
            callback.onSuccess(null, message)
        }
        else
        {
            callback.onError(App.appInstance.getString(R.string.an_error))
        }
    }
}
