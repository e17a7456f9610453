/*
 * Forwards the index of the item selected in a MaterialDialog list to the wrapped DialogCallback
 * as a positive result; item text is ignored.
 */
package com.prisavik.ipalsmessenger.utils

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.callback.DialogCallback

internal class FriendSelectionCallback(val callback: DialogCallback<Int>):
    MaterialDialog.ListCallback {

    override fun onSelection(dialog: MaterialDialog?, view: View?, i: Int, sequence: CharSequence?) {
        callback.onDialogPositive(i)
    }
}
