/*
 * Shows the site's sign-up page in a WebView after wiping cookies, history and cache. The WebView
 * stays hidden while each page loads and is shown only after the page finishes and the injected
 * script has reshaped it. When navigation reaches a URL containing the done endpoint, the activity
 * shows a toast and closes. The start URL is read from a system property.
 */
package com.prisavik.ipalsmessenger.ui.register

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.ui.base.BaseActivity

class RegisterActivity : BaseActivity() {
    /**
     * Read from the ipals.siteUrl system property, falling back to the default; because a default
     * is given, the !! does not fail.
     */
    private val registerUrl = System.getProperty("ipals.siteUrl", "https://interpals.net")!!
    /**
     * Matched as a substring of every URL that starts loading, so any URL containing it ends
     * registration.
     */
    private val registerDoneEndpoint = "getting-started/invite"

    /**
     * On API 22 and above, removeAllCookies followed by flush writes the removal to storage; older
     * versions do the same work through CookieSyncManager's start, remove, stop and sync sequence.
     */
    fun clearCookies(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    /*
    * JS injected into the page: moves the sign-up form into a full-page box and hides the rest of the page.
    * */
    private val script: String = "var x = document.createElement('div'); x.id = 'suBox'; " +
            "var a = document.getElementById('fpSuForm'); " +
            "x.style.cssText = 'margin: 0 !important; border-radius: 0 !important; width: 100% !important; height: 100%; position: absolute; left: 0; top: 0; box-sizing: border-box;'; " +
            "a.style.cssText = 'margin: 0 !important;'; x.appendChild(a); document.body.appendChild(x); " +
            "document.getElementById('page').hidden = true;"

    override val layoutId: Int get() {
        return R.layout.activity_register
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onActivityReady() {
        slidr.lock()

        // Wiping cookies, history and cache first means no session from earlier browsing carries
        // into the sign-up flow.
        clearCookies(this)
        findViewById<WebView>(R.id.webView).clearHistory()
        findViewById<WebView>(R.id.webView).clearCache(true)
        // Kept invisible until onPageFinished has run the script, so the page is never shown
        // before it is reshaped.
        findViewById<WebView>(R.id.webView).visibility = View.INVISIBLE
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // This check runs before showLoading, and the early return skips super, so the
                // page that finishes registration is never displayed.
                if (url!!.contains(registerDoneEndpoint)) {
                    Toast.makeText(
                        this@RegisterActivity,
                        getString(R.string.activate_your_account),
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                    return
                }
                showLoading()
                findViewById<WebView>(R.id.webView).visibility = View.INVISIBLE
                super.onPageStarted(view, url, favicon)
            }

            // Every link loads in this same WebView; returning true tells the WebView the
            // navigation has already been handled.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view!!.loadUrl(url!!)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The script runs on every finished page. It expects elements with the ids
                // fpSuForm and page to be present.
                view!!.loadUrl("javascript:$script")
                hideLoading()
                findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
            }
        }

        findViewById<WebView>(R.id.webView).loadUrl(registerUrl)

    }
}
