// The start command's runner (README: Start), not a test: brings the local replacements of the site and the
// companion server up, starts the app through its host Robolectric (App from the manifest, the launcher
// activity) and prints what the screen shows.
package com.prisavik.ipalsmessenger.stubs

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        System.setProperty("ipals.siteUrl", SiteServer.start())
        Prefs.setBaseUrl(SiteServer.url())
        println("Site and companion server: ${SiteServer.url()}")
        val context = RuntimeEnvironment.getApplication()
        val launch: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val component = launch.component!!
        println("Application: ${context.javaClass.name}; launcher: ${component.className}")
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(component.className) as Class<android.app.Activity>
        Robolectric.buildActivity(activityClass, launch).setup().use { controller ->
            ShadowLooper.idleMainLooper()
            println("Screen: ${controller.get().javaClass.simpleName}")
            show(controller.get().window.decorView, "")
        }
        SiteServer.shutdown()
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        val text = (view as? TextView)?.let { " \"${it.text}\"" + (it.hint?.let { h -> " hint \"$h\"" } ?: "") } ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
