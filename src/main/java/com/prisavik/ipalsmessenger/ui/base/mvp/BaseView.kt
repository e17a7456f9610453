/*
 * Base activity that applies the stored theme and language, inflates the subclass layout, then
 * attaches itself to its presenter, and detaches it in onDestroy. Subclasses supply presenter and
 * layoutId.
 */
package com.prisavik.ipalsmessenger.ui.base.mvp

import android.content.res.Configuration
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import java.util.Locale

abstract class BaseView<V : IBaseView, P : IBasePresenter<in V>> : AppCompatActivity(),
    IBaseView {

    protected abstract val presenter: P

    @get:LayoutRes
    protected abstract val layoutId: Int

    protected lateinit var theme: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        theme = Prefs.theme()
        // setTheme runs before setContentView so the style reaches the inflated views; any other
        // stored value keeps the manifest theme.
        if (theme == Theme.DARK.theme) {
            setTheme(R.style.AppThemeDark)
        } else if (theme == Theme.LIGHT.theme) {
            setTheme(R.style.AppThemeBlue)
        }

        // Apply the language chosen in the preferences, before the layout is inflated.
        val locale = Locale(Prefs.getLanguage())
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)

        setContentView(layoutId)

        // Attaching comes last, so presenter calls can rely on the inflated layout.
        presenter.attachView((this as V))
    }

    override fun onDestroy() {
        // Cancels the model's pending requests before the activity is torn down.
        presenter.detachView()
        super.onDestroy()
    }
}
