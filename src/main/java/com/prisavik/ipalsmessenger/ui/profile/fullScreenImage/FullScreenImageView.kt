/*
 * Drives a full-screen photo pager with a comment list below it. onActivityReady reads the album
 * ids and asks the presenter for the album. onAlbumPhotosLoaded builds one empty page per photo,
 * and each page selection requests that photo's page. onPhotoPageLoaded then puts the image into
 * the selected fragment and refreshes the comments. currentIndex and currentPid record the
 * selected photo, and sending or removing a comment reloads that photo's page so the list stays
 * current.
 */
package com.prisavik.ipalsmessenger.ui.profile.fullScreenImage

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import com.prisavik.ipalsmessenger.ui.adapter.UserCommentsAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseMvpActivity
import com.prisavik.ipalsmessenger.ui.custom.HackyViewPager
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * Shows the photos of an album in full screen together with their comments. You can swipe to switch
 * to the next and previous photos.
 */
class FullScreenImageView : BaseMvpActivity<IFullScreenImageView, IFullScreenImageViewPresenter>(),
    IFullScreenImageView, AdapterItemListener {
    /**
     * Page to open first, taken from the "index" extra; it defaults to 0.
     */
    private var startIndex = 0
    /**
     * Index of the page whose photo page was last requested; onPhotoPageLoaded uses it to pick
     * which fragment gets the image.
     */
    private var currentIndex = 0
    /**
     * Set only when a page is selected or page 0 is shown first; reading it earlier throws,
     * because it is lateinit.
     */
    private lateinit var currentPid: String
    private lateinit var uid: String
    private lateinit var aid: String
    override var presenter: IFullScreenImageViewPresenter = FullScreenImageViewPresenter()
    /**
     * One FullScreenImageFragment per album photo, in album order; the pager adapter reads this
     * list directly.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * The same list instance is handed to UserCommentsAdapter, so it is refilled in place rather
     * than replaced.
     */
    private val comments = ArrayList<UserComment>()
    override fun onActivityReady() {
        startIndex = intent.getIntExtra("index", 0)
        // Both ids are force-unwrapped, so starting without the "aid" or "uid" extra throws here.
        aid = intent.getStringExtra("aid")!!
        uid = intent.getStringExtra("uid")!!
        findViewById<RecyclerView>(R.id.recyclerViewComments).layoutManager = LinearLayoutManager(
            this
        )
        findViewById<RecyclerView>(R.id.recyclerViewComments).adapter =
            UserCommentsAdapter(this, comments, this)
        findViewById<ImageView>(R.id.backArrow).setOnClickListener { finish() }
        // Passing true makes the presenter show the loading indicator until the album request
        // completes.
        presenter.requestAlbumPhotos(uid, aid, true)
    }

    override fun onAlbumPhotosLoaded(data: List<AlbumPhoto>) {
        // Clearing first keeps the page count equal to the album size if the album is delivered
        // again.
        fragments.clear()
        for (photo in data) {
            fragments.add(FullScreenImageFragment())
        }
        findViewById<HackyViewPager>(R.id.pager).adapter = SectionsPagerAdapter(supportFragmentManager)
        findViewById<HackyViewPager>(R.id.pager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    currentIndex = position
                    // Indexes into the album list delivered with this call, so the position maps
                    // directly to that photo.
                    currentPid = data[position].pid
                    presenter.requestPhotoPage(data[position].pid, false)

                    // slide-to-close is only allowed on the first photo
                    if (position == 0) {
                        // slidr is unlocked only on position 0. For example, selecting page 2
                        // locks it, and swiping back to page 0 unlocks it again.
                        slidr.unlock()
                    } else {
                        slidr.lock()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        // For a start index above 0, this fires onPageSelected, which requests that photo.
        findViewById<HackyViewPager>(R.id.pager).currentItem = startIndex
        // Setting the pager to page 0, which it already shows, does not fire onPageSelected, so
        // the first photo is requested by hand.
        if (startIndex == 0) {
            currentIndex = 0
            currentPid = data[0].pid
            presenter.requestPhotoPage(data[0].pid, false)
        }
    }

    /**
     * Back first collapses an expanded comment panel; only when the panel is not expanded does it
     * leave the screen.
     */
    override fun onBackPressed() {
        if (findViewById<SlidingUpPanelLayout>(R.id.panel).panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            findViewById<SlidingUpPanelLayout>(R.id.panel).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Opens the profile of the comment's author by username; onPictureClick below does the same.
     */
    override fun onClick(pos: Int) {
        val uname = comments[pos].userInfo.username!!
        val i = Intent(this, ProfileView::class.java)
        i.putExtra("username", uname)
        startActivity(i)
    }

    /**
     * The snackbar appears only for a non-empty message. A null photo page comes in as "", so it
     * shows only the no-data state.
     */
    override fun onLoadFailed(message: String) {
        showNoData()
        if (message.length > 0) makeSnackbar(message)
    }

    override fun onLongClick(pos: Int) {
        val comment = comments[pos]
        // Only comments with an id can be removed, and only when the dialog reports choice 0.
        if (comment.id != null) dialogUtils.showSomethingToDoWithCommentDialog(
            comment.userInfo.username!!,
            object : DialogCallback<Int> {
                override fun onDialogPositive(callbackData: Int) {
                    if (callbackData == 0) {
                        // This loading indicator is hidden by the photo-page reload that follows a
                        // successful removal.
                        showLoading()
                        presenter.requestPhotoCommentRemoval(
                            comment.id!!, currentPid, comment.userInfo.uid!!
                        )
                    }
                }

                override fun onDialogNegative() {}
            })
    }

    override fun onPhotoCommentRemoved() {
        // Reloading the current photo page fetches the updated comment list.
        presenter.requestPhotoPage(currentPid, false)
    }

    override fun onPhotoCommentSent() {
        presenter.requestPhotoPage(currentPid, false)
    }

    /**
     * The image goes to whichever fragment is at currentIndex when the response arrives.
     */
    override fun onPhotoPageLoaded(data: PhotoPage) {
        (fragments[currentIndex] as FullScreenImageFragment).loadImage(
            data.picture
        )
        comments.clear()
        comments.addAll(data.comments)
        if (findViewById<RecyclerView>(R.id.recyclerViewComments).adapter != null) findViewById<RecyclerView>(
            R.id.recyclerViewComments
        ).adapter!!.notifyDataSetChanged()
        // An empty comment list shows the no-data state; any comment hides it.
        if (comments.size == 0) {
            showNoData()
        } else {
            hideNoData()
        }
        // The listener is replaced on each photo page load. It sends the album id of the last
        // loaded page and the currentPid at the time of the click.
        findViewById<FloatingActionButton>(R.id.btnAddComment).setOnClickListener { v: View? ->
            dialogUtils.showCommentDialog(object : DialogCallback<String> {
                override fun onDialogPositive(callbackData: String) {
                    presenter.requestPhotoCommentToSend(
                        callbackData, data.aid, currentPid
                    )
                }

                override fun onDialogNegative() {}
            })
        }
    }

    override fun onPictureClick(pos: Int) {
        val uname = comments[pos].userInfo.username!!
        val i = Intent(this, ProfileView::class.java)
        i.putExtra("username", uname)
        startActivity(i)
    }

    override val layoutId = R.layout.activity_fullscreen_image

    /**
     * Serves the pages straight from the fragments list.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
        fm
    ) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * POSITION_NONE tells the ViewPager that no existing page keeps its place, so pages are
         * re-created on a data-set change.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }
}
