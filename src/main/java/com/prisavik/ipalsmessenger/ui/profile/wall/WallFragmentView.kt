/*
 * Shows a profile's wall as a paged, refreshable list, lets the user write a post in a sliding-up
 * editor panel, and lets them remove posts with a long press. onFragmentReady sets up the recycler
 * view, the listeners and the first request to the presenter, which answers through
 * onWallPostsFetched or onWallPostsEmpty. The fields page and loading are shared by the scroll
 * listener, the refresh listener, the send callback and those two answers, and loading gates every
 * scroll-triggered request. Posting goes straight through RequestHelper and then reloads from page
 * 1, while fetching and removal go through the presenter.
 */
package com.prisavik.ipalsmessenger.ui.profile.wall

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.adapter.UserCommentsAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseMvpFragment
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * This fragment lets users view, post and remove
 * wall posts posted on users wall.
 */
class WallFragmentView : BaseMvpFragment<IWallView, IWallPresenter>(), IWallView,
        AdapterItemListener {

    override fun layoutId(): Int = R.layout.fragment_wall

    /**
     * The presenter is created with the fragment, before BaseMvpFragment uses it.
     */
    override var presenter : IWallPresenter = WallPresenter()

    private lateinit var layoutManager : LinearLayoutManager
    /**
     * This same list instance is given to UserCommentsAdapter in onFragmentReady, and every change
     * to it here is followed by notifyDataSetChanged.
     */
    private val wallPosts = ArrayList<UserComment>()

    //starting page where data loading begins from server
    private var page = 1
    /**
     * Starts true so that scrolling asks for no page before the first page has arrived. Only
     * onWallPostsFetched sets it back to false.
     */
    private var loading = true

    /**
     * When the editor panel is open, a back press only collapses it and returns false. Otherwise
     * it returns true. The fragment's view must exist.
     */
    fun canGoBack() : Boolean{
        return if (view!!.findViewById<SlidingUpPanelLayout>(R.id.layout).panelState ==
                SlidingUpPanelLayout.PanelState.EXPANDED){
            view!!.findViewById<SlidingUpPanelLayout>(R.id.layout).panelState =
                    SlidingUpPanelLayout.PanelState.COLLAPSED
            false
        } else {
            true
        }
    }

    /**
     * pos indexes wallPosts. The author's profile is opened by username in a new ProfileView.
     */
    override fun onClick(pos: Int) {
        //view wall post author's profile
        val username = wallPosts[pos].userInfo.username!!
        val intent = Intent(activity!!, ProfileView::class.java)
        intent.putExtra("username", username)
        startActivity(intent)
    }

    override fun onFragmentReady() {
        // The wall belongs to the host ProfileView's profile, so without that profile there is
        // nothing to show and the host is finished.
        if (activity == null || (activity as ProfileView).profile == null) {
            activity?.finish()
            return
        }
        // Only the dark and light themes set the editor's text colour. Any other value keeps the
        // colour from the layout.
        when(theme){
            Theme.DARK.theme -> {
                view!!.findViewById<EditText>(R.id.editorView).setTextColor(ContextCompat
                        .getColor(activity!!, R.color.darkColorText))
            }

            Theme.LIGHT.theme -> {
                view!!.findViewById<EditText>(R.id.editorView).setTextColor(ContextCompat
                        .getColor(activity!!, R.color.blueColorText))
            }
        }
        //configure recycler view
        layoutManager = LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewWallPosts).layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(view!!
                .findViewById<ViewGroup>(R.id.recyclerViewWallPosts)
                .context, layoutManager.orientation)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewWallPosts)
                .addItemDecoration(dividerItemDecoration)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewWallPosts)
                .adapter = UserCommentsAdapter(activity!!, wallPosts, this)
        // Resetting to 1 makes onWallPostsFetched replace the list instead of appending to it when
        // this setup runs again.
        page = 1
        presenter.requestWallPosts((activity as ProfileView).profile!!
                .userInfo.uid!!, page, true)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewWallPosts)
                .setOnScrollListener(onScrollListener)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshWallPosts)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    // loading is set first so that scroll events cannot ask for a later page while
                    // the refresh is running. page 1 makes the result replace the list.
                    override fun onRefresh() {
                        loading = true
                        page = 1
                        presenter.requestWallPosts((activity as ProfileView).profile!!
                                .userInfo.uid!!, page, false)
                    }
                })
        view!!.findViewById<SlidingUpPanelLayout>(R.id.layout).addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener{
            override fun onPanelSlide(panel: View?, slideOffset: Float) {}

            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?,
                                             newState: SlidingUpPanelLayout.PanelState?) {
                // The add button is shown only while the panel is fully collapsed. Every other
                // state hides it, including the dragging state.
                when(newState) {
                    SlidingUpPanelLayout.PanelState.EXPANDED -> {
                        view!!.findViewById<FloatingActionButton>(R.id.btnAddComment).hide()
                    }

                    SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                        view!!.findViewById<FloatingActionButton>(R.id.btnAddComment).show()
                        // Closing the panel also hides the soft keyboard, using the view that
                        // currently has focus, if there is one.
                        val focusedView = activity!!.getCurrentFocus()
                        if (focusedView != null) {
                            val imm = activity!!
                                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
                        }
                    }

                    else -> view!!.findViewById<FloatingActionButton>(R.id.btnAddComment).hide()
                }
            }
        })
        view!!.findViewById<FloatingActionButton>(R.id.btnAddComment)
                .setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        view!!.findViewById<SlidingUpPanelLayout>(R.id.layout)
                                .panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                    }
                })
        view!!.findViewById<FloatingActionButton>(R.id.buttonSend)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val content = view!!.findViewById<EditText>(R.id.editorView).text.toString()
                        // Empty text sends nothing. Text made only of spaces is still sent.
                        if (content.isNotEmpty()) {
                            // The post goes to the wall of the profile being viewed, identified by
                            // its uid and username.
                            RequestHelper.sendWallPost(content, (activity as ProfileView).profile!!
                                    .userInfo.uid!!, (activity as ProfileView)
                                    .profile!!.userInfo
                                    .username!!, object : RequestCallback<Any> {
                                // Reloads the first page, with progress shown, so the new post
                                // appears in a replaced list.
                                override fun onSuccess(data: Any?, message: String) {
                                    page = 1
                                    loading = true
                                    presenter.requestWallPosts((activity as ProfileView)
                                            .profile!!.userInfo.uid!!, page, true)
                                }

                                override fun onError(message: String) {
                                    makeSnackbar(message)
                                }

                                // Clears the editor and closes the panel in this callback, which
                                // the shown code uses after both outcomes.
                                override fun onCompleted() {
                                    view!!.findViewById<EditText>(R.id.editorView).setText("")
                                    view!!.findViewById<SlidingUpPanelLayout>(R.id.layout).panelState =
                                            SlidingUpPanelLayout.PanelState.COLLAPSED
                                }

                            })
                        }
                    }

                })

    }

    //onScrollListener to load more posts as the user scrolls down.
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        // Only downward scrolls (dy > 0) can trigger loading.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            if (dy > 0) {
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                if (!loading) {
                    // The next page is requested once the last visible item is within 6 of the
                    // end. For example, with 20 posts, position 13 or higher triggers it, because
                    // 20 - 1 - 6 = 13.
                    if (lastVisiblePosition >= wallPosts.size - 1 - 6) {
                        // Set before page++ so that the many scroll events during one fetch
                        // request the page only once.
                        loading = true
                        //Do pagination.. i.e. fetch new data
                        page++
                        presenter.requestWallPosts((activity as ProfileView).profile!!
                                .userInfo.uid!!, page, false)
                    }
                }
            }
        }
    }

    override fun onLongClick(pos: Int) {
        //remove wall post
        val username = wallPosts[pos].userInfo.username!!
        val wallPostId = wallPosts[pos].id!!
        // Removal is offered only to the wall's owner, whose uid matches the profile's, or to the
        // post's author, whose username matches.
        if ((activity as ProfileView).profile!!.userInfo.uid!! == Prefs.currentUser()!!.uid ||
                username == Prefs.currentUser()!!.username) {
            dialogUtils.showSomethingToDoWithCommentDialog(username, object : DialogCallback<Int> {
                override fun onDialogPositive(callbackData: Int) {
                    // Only option 0 removes the post. Any other choice, and the negative button,
                    // do nothing.
                    if (callbackData == 0) {
                        showLoading()
                        // pos is passed along so that the presenter can report back through
                        // onWallPostRemovedOrFlagged with the same index.
                        presenter.removeWallPost(wallPostId, pos)
                    }
                }

                override fun onDialogNegative() {}

            })
        }
    }

    /**
     * A tap on the picture does the same as a tap on the row and opens the author's profile.
     */
    override fun onPictureClick(pos: Int) {
        //view wall post author's profile
        val username = wallPosts[pos].userInfo.username!!
        val intent = Intent(activity!!, ProfileView::class.java)
        intent.putExtra("username", username)
        startActivity(intent)
    }

    override fun onWallPostRemovedOrFlagged(pos: Int) {
        // Removes the item at the index that the long press gave to removeWallPost.
        wallPosts.removeAt(pos)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewWallPosts).adapter?.notifyDataSetChanged()
    }

    override fun onWallPostsEmpty() {
        // An empty first page means the wall has no posts, so the old ones are dropped. An empty
        // later page only ends pagination and keeps the posts already shown.
        if (page == 1) {
            wallPosts.clear()
            view!!.findViewById<RecyclerView>(R.id.recyclerViewWallPosts).adapter?.notifyDataSetChanged()
            showNoData()
        }
        // Setting loading to true stops scroll pagination after an empty page. Only a refresh or a
        // new post resets page to 1, and a fetched page sets loading back to false.
        loading = true
        // Stops the pull-to-refresh spinner, whether this answer came from a refresh or not.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshWallPosts)
                .isRefreshing = false
    }

    override fun onWallPostsFetched(data: List<UserComment>) {
        hideNoData()
        // Page 1 replaces the list, and later pages append to it. For example, 20 shown posts plus
        // a page of 10 gives 30.
        if (page == 1) {
            wallPosts.clear()  //in case refresh is forced!! clear() used
        }
        wallPosts.addAll(data)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewWallPosts).adapter?.notifyDataSetChanged()
        // Allows the scroll listener to request the next page again.
        loading = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshWallPosts)
                .isRefreshing = false
    }
}
