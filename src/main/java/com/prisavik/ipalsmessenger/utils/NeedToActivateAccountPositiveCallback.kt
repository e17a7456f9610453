/*
 * Maps a button click on a MaterialDialog to a positive result with a null value, ignoring which
 * DialogAction fired, since the callback carries no data.
 */
package com.prisavik.ipalsmessenger.utils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.callback.DialogCallback

internal class NeedToActivateAccountPositiveCallback(val callback: DialogCallback<Any?>): MaterialDialog.SingleButtonCallback{
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        callback.onDialogPositive(null)
    }
}
