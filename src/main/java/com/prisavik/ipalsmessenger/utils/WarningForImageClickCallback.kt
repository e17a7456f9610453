/*
 * Reports any button click on the MaterialDialog as a positive result with the fixed value 0,
 * whichever DialogAction was actually pressed by the user.
 */
package com.prisavik.ipalsmessenger.utils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.callback.DialogCallback

internal class WarningForImageClickCallback(val callback: DialogCallback<Int>): MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        callback.onDialogPositive(0)

    }
}
