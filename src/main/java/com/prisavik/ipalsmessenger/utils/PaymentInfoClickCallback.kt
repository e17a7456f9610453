/*
 * Reports a MaterialDialog button click as a positive result with a null value on the wrapped
 * DialogCallback, whichever DialogAction was actually pressed.
 */
package com.prisavik.ipalsmessenger.utils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.callback.DialogCallback

internal class PaymentInfoClickCallback(val callback: DialogCallback<Any?>): MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, action: DialogAction) {
        callback.onDialogPositive(null)

    }
}
