/*
 * MVP fragment base built on BaseFragmentView. onViewCreated stores the inflated view, reads the
 * theme from Prefs, creates dialogUtils for the host activity, tints the root view and then calls
 * onFragmentReady. The show/hide and snackbar methods search fragmentView for the shared ids on
 * each call and do nothing when an id is absent.
 */
package com.prisavik.ipalsmessenger.ui.base

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseFragmentView
import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView
import com.prisavik.ipalsmessenger.utils.DialogUtils

abstract class BaseMvpFragment<V : IBaseView, P : IBasePresenter<V>> : BaseFragmentView<V, P>() {

    /**
     * Set in onViewCreated, and every helper below reads it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentView: View
    lateinit var dialogUtils: DialogUtils
    /**
     * Only the DARK and LIGHT names change the root background; any other value leaves the
     * layout's own background.
     */
    protected lateinit var theme: String

    abstract fun onFragmentReady()

    override fun showNoData() {
        val noDataLayout = fragmentView.findViewById<View>(R.id.no_data_layout)

        if (noDataLayout != null) {
            noDataLayout.visibility = View.VISIBLE
        }
    }

    override fun hideNoData() {
        val noDataLayout = fragmentView.findViewById<View>(R.id.no_data_layout)

        if (noDataLayout != null) {
            noDataLayout.visibility = View.GONE
        }
    }

    override fun showLoading() {
        val loadingProgressBar = fragmentView.findViewById<View>(R.id.loading)

        if (loadingProgressBar != null) {
            loadingProgressBar.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        val loadingProgressBar = fragmentView.findViewById<View>(R.id.loading)

        if (loadingProgressBar != null) {
            loadingProgressBar.visibility = View.GONE
        }
    }

    override fun makeSnackbar(text: String) {
        val rootView = fragmentView.findViewById<View>(R.id.layout)

        if (rootView != null) {
            dialogUtils.makeSnackbar(rootView, text)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.fragmentView = view

        theme = Prefs.theme()

        // activity!! relies on the fragment being attached, which holds while onViewCreated runs.
        dialogUtils = DialogUtils(activity!!)

        if (fragmentView.findViewById<View>(R.id.layout) != null) {
            if (theme == Theme.DARK.theme) {
                fragmentView.findViewById<View>(R.id.layout).background = ColorDrawable(ContextCompat.getColor(activity!!, R.color.darkColorBackground))
            } else if (theme == Theme.LIGHT.theme) {
                fragmentView.findViewById<View>(R.id.layout).background = ColorDrawable(ContextCompat.getColor(activity!!, R.color.blueColorBackground))
            }
        }

        // Called last, so subclasses find fragmentView, theme and dialogUtils already set.
        onFragmentReady()
    }
}
