/*
 * Base class for the app's non-MVP activities. onCreate applies the saved theme and language,
 * inflates the subclass's layoutId, tints the root view, sets a back toolbar and attaches Slidr,
 * then hands off to onActivityReady. Subclass layouts opt into the shared UI by using fixed ids
 * (toolbar, layout, error_layout, error_message, no_data_layout, loading). The show/hide helpers
 * look these ids up on each call and do nothing when an id is absent. Rx subscriptions go into
 * compositeDisposable, which is cleared in onDestroy, and the notification named by the intent's
 * notification_id extra is cancelled on resume and on new intents.
 */
package com.prisavik.ipalsmessenger.ui.base

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.service.InterpalsWebsocketService
import com.prisavik.ipalsmessenger.utils.DialogUtils
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrInterface

import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Theme name read from Prefs in onCreate. Only the DARK and LIGHT names pick a style and a
     * background; any other value keeps the style the activity already has.
     */
    protected lateinit var theme: String
    /**
     * Created in onCreate before setContentView, so it is ready by the time onActivityReady runs.
     */
    lateinit var dialogUtils: DialogUtils
    protected lateinit var slidr: SlidrInterface
    /**
     * Holds subclass subscriptions. clear() in onDestroy disposes them but leaves the container
     * itself usable.
     */
    protected val compositeDisposable = CompositeDisposable()

    /**
     * Layout resource that onCreate inflates; it decides which of the shared ids the helpers below
     * can find.
     */
    @get:LayoutRes
    protected abstract val layoutId: Int

    /**
     * Called once, at the end of onCreate, after theme, locale, layout, toolbar and Slidr are set
     * up, so subclasses may use all of them here.
     */
    abstract fun onActivityReady()

    /**
     * Nothing is set when the layout has no R.id.toolbar; the navigation button finishes the
     * activity.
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
     * Replaces the back setup from onCreate with the forum icon and a listener that does nothing.
     * It only takes effect when called after onCreate's setToolbarModeBack, for example from
     * onActivityReady.
     */
    protected fun setToolbarModeHome() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        if (toolbar != null) {
            setSupportActionBar(toolbar)
            toolbar.setNavigationIcon(R.drawable.ic_forum)
            toolbar.setNavigationOnClickListener { }
        }
    }

    /**
     * Only the presence of error_layout is checked, so a layout that has error_layout must also
     * contain error_message.
     */
    fun showErrorMessage(errorText: String) {
        val errorLayout = findViewById<View>(R.id.error_layout)
        val errorTextView = findViewById<TextView>(R.id.error_message)

        if (errorLayout != null) {
            errorLayout.visibility = View.VISIBLE
            errorTextView.text = errorText
        }
    }

    fun hideErrorMessage() {
        val errorLayout = findViewById<View>(R.id.error_layout)

        if (errorLayout != null) {
            errorLayout.visibility = View.GONE
        }
    }

    fun showNoData() {
        val noDataLayout = findViewById<View>(R.id.no_data_layout)

        if (noDataLayout != null) {
            noDataLayout.visibility = View.VISIBLE
        }
    }

    fun hideNoData() {
        val noDataLayout = findViewById<View>(R.id.no_data_layout)

        if (noDataLayout != null) {
            noDataLayout.visibility = View.GONE
        }
    }

    fun showLoading() {
        val loadingProgressBar = findViewById<View>(R.id.loading)

        if (loadingProgressBar != null) {
            loadingProgressBar.visibility = View.VISIBLE
        }
    }

    fun hideLoading() {
        val loadingProgressBar = findViewById<View>(R.id.loading)

        if (loadingProgressBar != null) {
            loadingProgressBar.visibility = View.GONE
        }
    }

    /**
     * Uses replace when the container already holds a fragment and add when it is empty.
     * commitAllowingStateLoss lets the commit run even after state has been saved; in that case
     * the change is not kept if the activity is later restored.
     */
    protected fun replaceFragment(containerLayout: Int, fragment: Fragment) {

        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        if (fragmentManager.findFragmentById(containerLayout) != null) {
            transaction.replace(containerLayout, fragment).commitAllowingStateLoss()
        } else {
            transaction.add(containerLayout, fragment).commitAllowingStateLoss()
        }
    }

    /**
     * Any exception from the lookup or the snackbar is swallowed, so a failure leaves the screen
     * unchanged.
     */
    fun makeSnackbar(text: String) {
        try {
            val rootView = findViewById<View>(R.id.layout)

            if (rootView != null) {
                dialogUtils.makeSnackbar(rootView, text)
            }
        } catch (ex: Exception) {
        }

    }

    fun makeToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    /**
     * The Handler is bound to the calling thread's Looper, so call this from the main thread.
     * Earlier timers are not cancelled: with calls at 0 s and 1.5 s, the second message is hidden
     * at 2 s.
     */
    fun showTemporaryErrorMessage(errorText: String) {
        showErrorMessage(errorText)

        val handler = Handler()
        handler.postDelayed({ hideErrorMessage() }, 2000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setTheme must run before setContentView so that inflated views take the chosen style.
        theme = Prefs.theme()
        when {
            theme == Theme.DARK.theme -> setTheme(R.style.AppThemeDark)
            theme == Theme.LIGHT.theme -> setTheme(R.style.AppThemeBlue)
        }

        // Apply the language chosen in the preferences, before anything is inflated or read from
        // the resources.
        val locale = Locale(Prefs.getLanguage())
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)

        dialogUtils = DialogUtils(this)

        setContentView(layoutId)

        // The root view also gets a plain background colour that matches the theme; layouts
        // without R.id.layout keep their own background.
        if (findViewById<View>(R.id.layout) != null) {
            if (theme == Theme.DARK.theme) {
                findViewById<View>(R.id.layout).background = ColorDrawable(ContextCompat.getColor(this, R.color.darkColorBackground))
            } else if (theme == Theme.LIGHT.theme) {
                findViewById<View>(R.id.layout).background = ColorDrawable(ContextCompat.getColor(this, R.color.blueColorBackground))
            }
        }

        // Runs after setContentView, because the toolbar is found in the inflated layout.
        setToolbarModeBack()

        // Attached after the layout is set and before onActivityReady, so subclasses can use slidr
        // there.
        slidr = Slidr.attach(this)

        onActivityReady()
    }

    /**
     * Handles a new intent delivered to an instance that is already running. setIntent is not
     * called, so onResume keeps reading the launch intent's notification_id rather than this one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        val notificationId = intent.getStringExtra("notification_id")

        if (notificationId != null && notificationId.isNotEmpty()) {
            // The extra holds the id as decimal text; for example, "7" becomes 7 for
            // cancelNotification.
            InterpalsWebsocketService.cancelNotification(this, Integer.parseInt(notificationId))
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the launch notification is cancelled again each time the
        // activity returns to the foreground.
        val notificationId = intent.getStringExtra("notification_id")

        if (notificationId != null && notificationId.isNotEmpty()) {
            InterpalsWebsocketService.cancelNotification(this, Integer.parseInt(notificationId))
        }
    }

    override fun onDestroy() {
        // Subscriptions are disposed before the framework tears the activity down.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
