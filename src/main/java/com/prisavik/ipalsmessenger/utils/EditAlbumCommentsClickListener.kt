/*
 * On click, opens a single-choice list of items with the index in selected preselected, and passes
 * itself to EditAlbumCommentsSelectionCallback, which reads its fields.
 */
package com.prisavik.ipalsmessenger.utils

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

class EditAlbumCommentsClickListener(val utils: DialogUtils, val items: ArrayList<String>, val selected: Ref.IntRef, val dialog: MaterialDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // selected.element is read on each click, so reopening the list preselects the last index
        // the selection callback stored.
        MaterialDialog.Builder(utils.context).items(items).itemsCallbackSingleChoice(selected.element, EditAlbumCommentsSelectionCallback(this)).build().show()
    }
}
