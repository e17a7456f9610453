/*
 * Handles a pick from the comments list by writing the index into the click listener's shared
 * selected ref and showing the matching item text in labelAllowComments.
 */
package com.prisavik.ipalsmessenger.utils

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.R

class EditAlbumCommentsSelectionCallback(val clickListener: EditAlbumCommentsClickListener) :
    MaterialDialog.ListCallbackSingleChoice {
    override fun onSelection(
        dialog: MaterialDialog?,
        itemView: View?,
        which: Int,
        text: CharSequence?
    ): Boolean {
        // The stored index is what the next opening of the list preselects.
        clickListener.selected.element = which
        // The label is looked up in clickListener.dialog, the form that opened the list, not in
        // the list dialog passed in.
        val view = clickListener.dialog.findViewById<AppCompatTextView>(R.id.labelAllowComments)
        // The ref was just set to which, so this reads the picked item.
        view.text = clickListener.items[clickListener.selected.element]
        return true
    }
}
