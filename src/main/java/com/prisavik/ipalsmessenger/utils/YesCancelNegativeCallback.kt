/*
 * Maps a button click on a MaterialDialog to a negative result on the wrapped DialogCallback,
 * ignoring which DialogAction fired and sending no value along.
 */
package com.prisavik.ipalsmessenger.utils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.callback.DialogCallback

internal class YesCancelNegativeCallback(val callback: DialogCallback<Any?>): MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        callback.onDialogNegative()
    }
}
