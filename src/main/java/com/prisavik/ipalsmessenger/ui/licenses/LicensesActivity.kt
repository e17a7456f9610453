/*
 * Shows the app's license texts: four string resources are copied into four text views of the
 * licenses layout, and the toolbar's navigation button closes the screen.
 */
package com.prisavik.ipalsmessenger.ui.licenses

import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.ui.base.BaseActivity

class LicensesActivity: BaseActivity() {
    override val layoutId: Int get() {
        return R.layout.activity_licenses
    }

    override fun onActivityReady() {
        // The toolbar becomes the support action bar here, and its navigation listener is set at
        // the end.
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<TextView>(R.id.licenses).text = getString(R.string.licenses_text)
        findViewById<TextView>(R.id.licenses2).text = getString(R.string.licenses_text_2)
        findViewById<TextView>(R.id.licenses3).text = getString(R.string.licenses_text_3)
        findViewById<TextView>(R.id.licenses4).text = getString(R.string.licenses_text_4)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }
}
