/*
 * Relays a cancelled dialog to the wrapped DialogCallback as a negative result, with no index
 * passed along.
 */
package com.prisavik.ipalsmessenger.utils

import android.content.DialogInterface
import com.prisavik.ipalsmessenger.callback.DialogCallback

internal class AlbumCancelCallback(val callback: DialogCallback<Int>):
    DialogInterface.OnCancelListener {

    override fun onCancel(dialogInterface: DialogInterface?) {
        callback.onDialogNegative()
    }
}
