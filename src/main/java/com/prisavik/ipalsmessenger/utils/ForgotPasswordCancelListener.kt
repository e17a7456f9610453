/*
 * Reports a cancelled dialog to the String callback as onDialogNegative, so no input text is
 * delivered.
 */
package com.prisavik.ipalsmessenger.utils

import android.content.DialogInterface
import com.prisavik.ipalsmessenger.callback.DialogCallback

class ForgotPasswordCancelListener(private val callback: DialogCallback<String>) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        callback.onDialogNegative()
    }
}
