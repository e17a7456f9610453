/*
 * Hosts profile editing as a tabbed pager whose only page is the About Me fragment.
 * onActivityReady rebuilds the fragment list and attaches an adapter that reads from that list. It
 * also links the tab and pager listeners in both directions, so swiping and tapping stay in step.
 */
package com.prisavik.ipalsmessenger.ui.profile.editProfile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.ui.base.BaseActivity

class EditProfileActivity: BaseActivity() {

    private val fragments = mutableListOf<Fragment>()
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null


    override fun onActivityReady() {

        // Clearing first keeps a repeated call from adding a second About Me page.
        fragments.clear()
        fragments.add(AboutMeFragmentView())

        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        val container = findViewById<ViewPager>(R.id.container)
        val tabs = findViewById<TabLayout>(R.id.tabs)
        container.adapter = mSectionsPagerAdapter
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container))
    }

    /**
     * Declared inner so it can read the activity's fragments list. The page count follows that
     * list's size.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount() = fragments.size
    }

    override val layoutId = R.layout.activity_edit_profile
}
