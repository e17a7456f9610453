/*
 * Shows who viewed the profile in a two-column grid and lets the user open a viewer's profile or
 * narrow the list by username. views is the list the adapter reads: onProfileViewsLoaded replaces
 * its contents, the filter rebuilds it from the loaded data, and notifyDataSetChanged follows each
 * change. The first load shows the loading indicator, while swipe-to-refresh reloads without it.
 */
package com.prisavik.ipalsmessenger.ui.profileViews

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import com.prisavik.ipalsmessenger.ui.adapter.ProfileViewsAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseMvpActivity

class ProfileViewsView : BaseMvpActivity<IProfileViewsView, IProfileViewsPresenter>(),
    IProfileViewsView, AdapterItemListener {

    override var presenter: IProfileViewsPresenter = ProfileViewsPresenter()
    /**
     * Passed by reference to ProfileViewsAdapter, so it is edited in place and each change is
     * followed by notifyDataSetChanged.
     */
    val views: ArrayList<ProfileView> = ArrayList<ProfileView>()
    override fun onActivityReady() {
        val layoutManager = GridLayoutManager(this, 2)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewProfileViews).layoutManager =
            layoutManager
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewProfileViews).adapter =
            ProfileViewsAdapter(this, views, this)
        // true shows the loading indicator; the refresh listener below passes false because
        // SwipeRefreshLayout draws its own spinner.
        presenter.requestProfileViews(true)
        findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(
            R.id.swipeToRefreshProfileViews
        ).setOnRefreshListener(object : androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.requestProfileViews(false)
            }

        })
    }

    override val layoutId = R.layout.activity_profile_views


    override fun onPictureClick(pos: Int) {}

    override fun onLongClick(pos: Int) {}

    override fun onClick(pos: Int) {
        val profile = views[pos].userInfo!!
        // pos indexes views, which holds the filtered rows while a filter is active. The target is
        // the profile screen class, not the data type of the same name.
        val intent = Intent(this, com.prisavik.ipalsmessenger.ui.profile.ProfileView::class.java)
        intent.putExtra("username", profile.username)
        startActivity(intent)
    }

    override fun onProfileViewsEmpty() {
        showNoData()
        findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(
            R.id.swipeToRefreshProfileViews
        ).isRefreshing = false
    }

    /**
     * data is captured by the text watcher below, so filtering always works on the full loaded
     * list rather than on views.
     */
    override fun onProfileViewsLoaded(data: List<ProfileView>) {
        hideNoData()
        views.clear()
        views.addAll(data)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewProfileViews).adapter?.notifyDataSetChanged()
        findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(
            R.id.swipeToRefreshProfileViews
        ).isRefreshing = false
        //filter section
        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editTextUsernameFilter).addTextChangedListener(
            object : android.text.TextWatcher {
                override fun afterTextChanged(s: android.text.Editable?) {}
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // An empty filter restores all of data. Otherwise matching is a case-sensitive
                    // substring test, e.g. filter "an" keeps "dan" but not "Ana".
                    when (val filter = s!!.toString()) {
                        "" -> {
                            views.clear()
                            views.addAll(data)
                            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewProfileViews).adapter?.notifyDataSetChanged()
                            hideNoData()
                        }
                        else -> {
                            views.clear()
                            val filteredViews = data.filter { view ->
                                view.userInfo!!.username!!.contains(filter)
                            }
                            views.addAll(filteredViews)
                            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewProfileViews).adapter?.notifyDataSetChanged()
                            // The no-data state appears when no username contains the filter.
                            if (views.size == 0)
                                showNoData()
                            else hideNoData()
                        }
                    }

                }
            })
    }

}
