/*
 * Delivers the parsed fast-login user to the callback after copying the sessionBody of the stored
 * current user onto it.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import io.reactivex.functions.Consumer

internal class FastLoginSuccessConsumer(private val callback: RequestCallback<LoggedInUser>) :
    Consumer<ApiResponse<LoggedInUser>> {

    override fun accept(response: ApiResponse<LoggedInUser>) {
        // With no parsed data, the parser's message goes to onError.
        if (response.data != null) {
            val user = response.data!!
            // Prefs.currentUser() must not be null here, or !! throws inside the consumer.
            user.sessionBody = Prefs.currentUser()!!.sessionBody
            callback.onSuccess(user, response.message)
        } else {
            callback.onError(response.message)
        }
    }
}
