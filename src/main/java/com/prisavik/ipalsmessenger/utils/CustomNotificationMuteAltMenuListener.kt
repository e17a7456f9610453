/*
 * Maps a tapped list row to an action string for the callback: row 0 sends set_tone and row 1
 * sends mute.
 */
package com.prisavik.ipalsmessenger.utils

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.callback.DialogCallback

class CustomNotificationMuteAltMenuListener(
    private val callback: DialogCallback<String>
) : MaterialDialog.ListCallback {
    override fun onSelection(
        dialog: MaterialDialog?,
        itemView: View?,
        position: Int,
        text: CharSequence?
    ) {
        // Any other position sends nothing, so the list's rows must stay in this order.
        when (position) {
            0 -> {
                callback.onDialogPositive("set_tone")
            }
            1 -> {
                callback.onDialogPositive("mute")
            }
        }
    }
}
