/*
 * On the positive button, reads the album name, description and location fields from the dialog
 * and sends them to callback.onDialogPositive as one AlbumEditOrCreateBody. The visibility and
 * comment indices come from the shared refs, which are read only at click time. Any choice made in
 * the list pickers before the button is pressed is therefore included.
 */
package com.prisavik.ipalsmessenger.utils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.data.network.model.request.AlbumEditOrCreateBody
import kotlin.jvm.internal.Ref

class AddAlbumPositiveCallback(private val callback: DialogCallback<AlbumEditOrCreateBody>, private val visibleTo: Ref.IntRef, private val allowComments: Ref.IntRef) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        // Fields are taken as plain text. An empty field gives an empty string, and nothing is
        // trimmed or validated here.
        val txtAlbumName = dialog.findViewById<TextInputEditText>(R.id.fieldAlbumName).text.toString()
        val txtDescription = dialog.findViewById<TextInputEditText>(R.id.fieldDescription).text.toString()
        val txtLocation = dialog.findViewById<TextInputEditText>(R.id.fieldLocation).text.toString()
        callback.onDialogPositive(
            AlbumEditOrCreateBody(
                txtAlbumName,
                txtDescription,
                txtLocation,
                visibleTo.element,
                allowComments.element
            )
        )
    }
}
