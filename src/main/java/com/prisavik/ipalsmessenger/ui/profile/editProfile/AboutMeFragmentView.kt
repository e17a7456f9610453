/*
 * Builds an editable form from the About Me fields that the presenter loads, and sends the edited
 * values back when the user saves. When the fragment is ready it asks for the data.
 * onAboutMeLoaded then adds a header and an EditorView for each field to fieldsContainer and keeps
 * the editors in editSectionViews. The save button reads each editor's fieldName and content into
 * a new list for requestAboutMeEdit. Load and save messages are all shown as snackbars.
 */
package com.prisavik.ipalsmessenger.ui.profile.editProfile

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.ui.base.BaseMvpFragment
import com.prisavik.ipalsmessenger.ui.custom.EditorView

class AboutMeFragmentView: BaseMvpFragment<IAboutMeView, IAboutMePresenter>(), IAboutMeView {

    /**
     * Holds the editors in the order they were added, which is also the order of the fields sent
     * on save. Nothing here clears it, so each onAboutMeLoaded call appends more editors.
     */
    private val editSectionViews = ArrayList<EditorView>()

    override fun onAboutMeLoaded(data: List<NameValueTuple>) {
        for (item in data) {
            val tvHeader = TextView(activity!!).apply {
                text = item.label
                textSize = 21f
                setTextColor(ContextCompat.getColor(activity!!, R.color.darkColorAccent))
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { setMargins(0, 48, 0, 0) }
            }
            // The field's name is stored on the editor so the save handler can pair each edited
            // value with its field.
            val editSection = EditorView(activity!!).apply {
                init(item.value, null, true)
                fieldName = item.name
            }
            // The header is added before its editor, so each label sits directly above the field
            // it names.
            view!!.findViewById<LinearLayout>(R.id.fieldsContainer).addView(tvHeader)
            editSectionViews.add(editSection)
            view!!.findViewById<LinearLayout>(R.id.fieldsContainer).addView(editSection)
            editSection.setTabsLayoutGone()
        }

        view!!.findViewById<FloatingActionButton>(R.id.btnSave)
            .setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    val editedFields = mutableListOf<NameValueTuple>()
                    for (editor in editSectionViews) {
                        // Only the name and the edited content are sent. The other two tuple
                        // values are null.
                        editedFields.add(NameValueTuple(
                            editor.fieldName,
                            editor.content,
                            null, null))
                    }
                    presenter.requestAboutMeEdit(editedFields)
                }
            })
    }

    override fun onAboutMeEditFailed(error: String) {
        makeSnackbar(error)
    }

    override fun onAboutMeEdited(message: String) {
        makeSnackbar(message)
    }

    override fun onAboutMeFailedToLoad(error: String) {
        makeSnackbar(error)
    }

    override fun layoutId() = R.layout.fragment_edit_about_me

    override fun onFragmentReady() {
        // Passing true shows the loading indicator during this first fetch.
        presenter.requestAboutMeInfo(true)
    }

    override var presenter: IAboutMePresenter = AboutMePresenter()

}
