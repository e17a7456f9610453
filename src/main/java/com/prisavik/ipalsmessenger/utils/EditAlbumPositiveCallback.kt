/*
 * On the positive button, reads the name, description and location fields and sends them to
 * callback.onDialogPositive as an AlbumEditOrCreateBody, together with the two shared selection
 * indices and albumId. selectedVisibleTo is only tested for null. Its value never enters the body,
 * which takes the visibility index from visibleTo instead.
 */
package com.prisavik.ipalsmessenger.utils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.data.network.model.request.AlbumEditOrCreateBody
import kotlin.jvm.internal.Ref

/**
 * Builds the album body from the dialog fields and selected indices; albumId is passed through
 * unchanged.
 */
class EditAlbumPositiveCallback(
    private val selectedVisibleTo: Int?,
    private val callback: DialogCallback<AlbumEditOrCreateBody>,
    private val visibleTo: Ref.IntRef,
    private val allowComments: Ref.IntRef,
    private val albumId: String
) : MaterialDialog.SingleButtonCallback {
    /**
     * Each click makes exactly one onDialogPositive call, whichever branch runs.
     */
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val txtAlbumName = dialog.findViewById<TextInputEditText>(R.id.fieldAlbumName).text.toString()
        val txtDescription = dialog.findViewById<TextInputEditText>(R.id.fieldDescription).text.toString()
        // Empty fields become empty strings, and no field is validated before the body is built.
        val txtLocation = dialog.findViewById<TextInputEditText>(R.id.fieldLocation).text.toString()
        // A null selectedVisibleTo (restricted mode) sets profile_photos to 1; otherwise it keeps its default.
        if (selectedVisibleTo == null) {
            // Example: with selectedVisibleTo null and visibleTo.element equal to 2, the body
            // carries 2 as the visibility index and 1 as the last argument.
            callback.onDialogPositive(
                AlbumEditOrCreateBody(
                    txtAlbumName,
                    txtDescription,
                    txtLocation,
                    visibleTo.element,
                    allowComments.element,
                    albumId,
                    1
                )
            )
        } else {
            // This call passes six arguments instead of seven, so the constructor's default
            // applies to the last one.
            callback.onDialogPositive(
                AlbumEditOrCreateBody(
                    txtAlbumName,
                    txtDescription,
                    txtLocation,
                    visibleTo.element,
                    allowComments.element,
                    albumId
                )
            )
        }
    }
}
