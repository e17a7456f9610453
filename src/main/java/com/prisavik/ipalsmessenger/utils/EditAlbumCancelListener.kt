/*
 * Forwards a cancel of the dialog to callback.onDialogNegative, so a cancelled album edit never
 * builds or delivers an AlbumEditOrCreateBody.
 */
package com.prisavik.ipalsmessenger.utils

import android.content.DialogInterface
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.data.network.model.request.AlbumEditOrCreateBody

class EditAlbumCancelListener(private val callback: DialogCallback<AlbumEditOrCreateBody>) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        callback.onDialogNegative()
    }
}
