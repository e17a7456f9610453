package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer

internal class EditPhotoErrorConsumer(private val callback: RequestCallback<Any>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Any failure is reported to the user as a connection error, whatever its cause.
        throwable.printStackTrace()
        // EditPhotoMapper did not run, so the flag EditPhotoStartConsumer set is reset here.
        RestClient.setShouldNotEncode(false)
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }
}
