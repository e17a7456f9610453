/*
 * Reads the thread id that ChatRedirectCapture stored. It reports the id string itself as the
 * success data, or a can't-contact error when the id is empty.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import kotlin.Unit
import kotlin.jvm.internal.Ref

internal class ChatRedirectResult(private val threadId: Ref.ObjectRef<String>, private val callback: RequestCallback<String>):
        Consumer<Unit> {
    override fun accept(it: Unit) {
        // A 301 whose Location is exactly the stripped prefix also leaves an empty id and takes
        // the error branch.
        if(threadId.element.isNotEmpty()){
            callback.onSuccess(threadId.element, App.appInstance.getString(R.string.received_thread_id))
        } else {
            callback.onError(App.appInstance.getString(R.string.cant_contact))
        }
    }
}
