/*
 * Row callbacks that pass the whole message thread; only long click returns a result.
 */
package com.prisavik.ipalsmessenger.callback

import com.prisavik.ipalsmessenger.data.network.model.response.MessageThread

interface MessageThreadAdapterCallback {
    fun onClick(data: MessageThread)
    fun onLongClick(data: MessageThread) : Boolean
    fun onPictureClick(data: MessageThread)
}
