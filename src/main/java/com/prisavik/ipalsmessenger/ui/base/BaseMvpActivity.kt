/*
 * MVP counterpart of BaseActivity, built on BaseView. After super.onCreate it creates dialogUtils,
 * tints the root view by theme, sets a back toolbar and attaches Slidr, then calls
 * onActivityReady. It implements the view-side show/hide and snackbar methods by looking up the
 * shared ids (no_data_layout, loading, layout) on each call, doing nothing when an id is absent.
 * Like BaseActivity, it cancels the notification named by the notification_id extra on resume and
 * on new intents.
 */
package com.prisavik.ipalsmessenger.ui.base

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.service.InterpalsWebsocketService
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseView
import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView
import com.prisavik.ipalsmessenger.utils.DialogUtils
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrInterface

abstract class BaseMvpActivity<V : IBaseView, P : IBasePresenter<V>> : BaseView<V, P>() {

    lateinit var dialogUtils: DialogUtils
    protected lateinit var slidr: SlidrInterface

    abstract fun onActivityReady()

    /**
     * Nothing is set when the layout has no R.id.toolbar; the back button finishes the activity.
     */
    private fun setToolbarModeBack() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        if (toolbar != null) {
            setSupportActionBar(toolbar)
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            toolbar.setNavigationOnClickListener { finish() }
        }
    }

    /**
     * Called through the view interface, typically by the presenter; layouts without
     * no_data_layout ignore it.
     */
    override fun showNoData() {
        val noDataLayout = findViewById<View>(R.id.no_data_layout)

        if (noDataLayout != null) {
            noDataLayout.visibility = View.VISIBLE
        }
    }

    override fun hideNoData() {
        val noDataLayout = findViewById<View>(R.id.no_data_layout)

        if (noDataLayout != null) {
            noDataLayout.visibility = View.GONE
        }
    }

    override fun showLoading() {
        val loadingProgressBar = findViewById<View>(R.id.loading)

        if (loadingProgressBar != null) {
            loadingProgressBar.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        val loadingProgressBar = findViewById<View>(R.id.loading)

        if (loadingProgressBar != null) {
            loadingProgressBar.visibility = View.GONE
        }
    }

    /**
     * Unlike BaseActivity.makeSnackbar there is no try/catch here. dialogUtils must already be
     * set, which onCreate does before onActivityReady.
     */
    override fun makeSnackbar(text: String) {
        val rootView = findViewById<View>(R.id.layout)

        if (rootView != null) {
            dialogUtils.makeSnackbar(rootView, text)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dialogUtils = DialogUtils(this)

        // theme is inherited from BaseView. The lookup succeeds only if the content view was
        // already set during super.onCreate; otherwise the background step is skipped.
        if (findViewById<View>(R.id.layout) != null) {
            if (theme == Theme.DARK.theme) {
                findViewById<View>(R.id.layout).background = ColorDrawable(ContextCompat.getColor(this, R.color.darkColorBackground))
            } else if (theme == Theme.LIGHT.theme) {
                findViewById<View>(R.id.layout).background = ColorDrawable(ContextCompat.getColor(this, R.color.blueColorBackground))
            }
        }

        // The toolbar is found only if the layout is already set at this point.
        setToolbarModeBack()

        slidr = Slidr.attach(this)

        // Last, so subclasses find dialogUtils, slidr and locale (set in BaseView) already set.
        onActivityReady()
    }

    override fun onResume() {
        super.onResume()

        // Reads the launch intent on every resume. onNewIntent does not replace it, so ids
        // delivered there are handled only there.
        val notificationId = intent.getStringExtra("notification_id")

        if (notificationId != null && notificationId.isNotEmpty()) {
            InterpalsWebsocketService.cancelNotification(this, Integer.parseInt(notificationId))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        val notificationId = intent.getStringExtra("notification_id")

        if (notificationId != null && notificationId.isNotEmpty()) {
            // The extra holds the id as decimal text; for example, "12" becomes 12.
            InterpalsWebsocketService.cancelNotification(this, Integer.parseInt(notificationId))
        }
    }
}
