package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

class UploadPhotoResponseConsumer(private val callback: RequestCallback<Any>) : Consumer<Response<ResponseBody>> {


    override fun accept(response: Response<ResponseBody>) {
        // Status 200 yields the photo-uploaded text; every other code is an error with the generic
        // text.
        if (response.code() == 200) {
            callback.onSuccess(null, App.appInstance.getString(R.string.photo_uploaded))
        } else {
            callback.onError(App.appInstance.getString(R.string.an_error))
        }

    }
}
