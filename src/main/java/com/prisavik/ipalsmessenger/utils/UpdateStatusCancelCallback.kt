/*
 * Turns cancelling the dialog into a negative result on the wrapped DialogCallback; although typed
 * for String, no text is sent.
 */
package com.prisavik.ipalsmessenger.utils

import android.content.DialogInterface
import com.prisavik.ipalsmessenger.callback.DialogCallback

internal class UpdateStatusCancelCallback(val callback: DialogCallback<String>):
    DialogInterface.OnCancelListener {

    override fun onCancel(dialogInterface: DialogInterface?) {
        callback.onDialogNegative()
    }
}
