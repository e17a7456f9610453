/*
 * Sends the text typed into a MaterialDialog input field to the wrapped DialogCallback as a
 * positive result, converted to String.
 */
package com.prisavik.ipalsmessenger.utils

import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.callback.DialogCallback

internal class ForgotPasswordInputCallback(val callback: DialogCallback<String>): MaterialDialog.InputCallback {
    override fun onInput(dialog: MaterialDialog, input: CharSequence) {
        callback.onDialogPositive(input.toString())
    }
}
