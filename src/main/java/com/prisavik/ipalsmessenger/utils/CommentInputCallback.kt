/*
 * Passes the text entered in an input dialog to callback.onDialogPositive as a String, without
 * trimming or checking it.
 */
package com.prisavik.ipalsmessenger.utils

import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.callback.DialogCallback

class CommentInputCallback(private val callback: DialogCallback<String>) : MaterialDialog.InputCallback {
    override fun onInput(dialog: MaterialDialog, input: CharSequence) {
        callback.onDialogPositive(input.toString())
    }
}
