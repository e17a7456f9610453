/*
 * Handles a pick from the visibility list by writing the index into the click listener's shared
 * selected ref and showing the matching item text in labelVisibleTo.
 */
package com.prisavik.ipalsmessenger.utils

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.R

class AddAlbumVisibleToSelectionCallback(val clickListener: AddAlbumVisibleToClickListener) :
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
        val view = clickListener.dialog.findViewById<AppCompatTextView>(R.id.labelVisibleTo)
        // The list was built from these same items, so which is a valid index.
        view.text = clickListener.items[which]
        return true
    }
}
