/*
 * Shows a user profile screen, either the signed-in user's own or someone else's. onActivityReady
 * reads the "username" extra, shows a loading overlay and asks the presenter for the profile,
 * which answers through IProfileView callbacks such as onProfileLoaded or onProfileLoadFailed.
 * onProfileLoaded stores the Profile, loads the picture, builds a three-page pager of about,
 * albums and wall fragments, and sets the floating action button and menu titles depending on
 * whether the profile is the user's own. Menu taps send presenter requests chosen by the stored
 * friend, blocked and bookmarked flags. Each result callback swaps in a copy of the profile with
 * the new flag and retitles the matching item, guarding every menu access with isInitialized.
 */
package com.prisavik.ipalsmessenger.ui.profile

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.model.response.Profile
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.base.BaseMvpActivity
import com.prisavik.ipalsmessenger.ui.chat.ChatActivity
import com.prisavik.ipalsmessenger.ui.profile.about.AboutFragmentView
import com.prisavik.ipalsmessenger.ui.profile.albums.AlbumsFragmentView
import com.prisavik.ipalsmessenger.ui.profile.editProfile.EditProfileActivity
import com.prisavik.ipalsmessenger.ui.profile.wall.WallFragmentView

import de.hdodenhof.circleimageview.CircleImageView

class ProfileView : BaseMvpActivity<IProfileView, IProfilePresenter>(),
    IProfileView {

    /**
     * Pager pages in the order about, albums, wall; rebuilt on each profile load and read by both
     * SectionsPagerAdapter and canGoBack.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Null until the first onProfileLoaded; result callbacks replace it with copies rather than
     * changing it in place, and menu handling returns false while it is null.
     */
    var profile: Profile? = null
    override var presenter: IProfilePresenter = ProfilePresenter()
    /**
     * Released in onDestroy, after being stopped if it is playing.
     */
    private var mediaPlayer = MediaPlayer()
    /**
     * Set from the intent extra in onActivityReady and compared case-insensitively with the
     * signed-in user's name to tell the own profile apart.
     */
    lateinit var username: String
    /**
     * Set in onCreateOptionsMenu; callbacks that can run before the menu exists check
     * isInitialized first.
     */
    lateinit var menu: Menu

    /**
     * Item titles start as the menu resource defines them; onProfileLoaded retitles them only if
     * this menu already exists when the profile arrives.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val currentUser = Prefs.currentUser()
        // Case-insensitive, as in onProfileLoaded, picks the menu. Throws if there is no current user.
        if (this.username.toLowerCase() != currentUser!!.username.toLowerCase()) {
            menuInflater.inflate(R.menu.menu_profile, menu)
        } else {
            menuInflater.inflate(R.menu.menu_my_profile, menu)
        }
        this.menu = menu
        return true
    }

    /**
     * Returns false until a profile is loaded, so no request is sent without a uid. Each toggle
     * treats a null flag as false, e.g. friend = null sends requestAddFriend. The presenter's
     * answer arrives later through onAddedFriend, onUnfriended and the like, which flip the stored
     * flag.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (profile == null){
            return false
        }
        // Handle item selection
        when (item.itemId) {
            R.id.menuBtnAddFriend -> {
                if (this.profile!!.friend != null && this.profile!!.friend!!) {
                    presenter.requestUnfriend(this.profile!!.userInfo.uid!!)
                } else {
                    presenter.requestAddFriend(this.profile!!.userInfo.uid!!)
                }
            }

            R.id.menuBtnBlock -> {
                if (this.profile!!.blocked != null && this.profile!!.blocked!!) {
                    presenter.requestUnblockUser(this.profile!!.userInfo.uid!!)
                } else {
                    presenter.requestBlockUser(this.profile!!.userInfo.uid!!)
                }
            }
            R.id.menuBtnBookmark -> {
                if (this.profile!!.bookmarked != null && this.profile!!.bookmarked!!) {
                    presenter.requestUnbookmarkUser(this.profile!!.userInfo.uid!!)
                } else {
                    presenter.requestBookmarkUser(this.profile!!.userInfo.uid!!)
                }
            }
            R.id.menuBtnChangeStatus -> {
                // Only a positive answer reaches the presenter; onStatusMessageUpdated then
                // reloads the profile.
                dialogUtils.showUpdateStatusDialog(object : DialogCallback<String> {
                    override fun onDialogPositive(callbackData: String) {
                        presenter.requestStatusUpdate(callbackData)
                    }

                    override fun onDialogNegative() {

                    }
                })

            }

        }
        // Handled items also fall through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override val layoutId = R.layout.activity_profile_beta

    /**
     * Blanks both titles so only the toolbarText view shows the name, and hides the action button
     * until onProfileLoaded decides its icon and action.
     */
    override fun onActivityReady() {

        setTitle("")
        val collapsingToolbarLayout =
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
        collapsingToolbarLayout.setTitle("")
        findViewById<FloatingActionButton>(R.id.btnProfileAction).hide()

        // The extra is required; a missing one throws here.
        username = intent.getStringExtra("username")!!

        // Names containing the inactive-user marker close the screen before any request is made.
        if (username.toLowerCase().contains("inactive user")) {
            Toast.makeText(this, getString(R.string.you_cant_view_inactive), Toast.LENGTH_SHORT)
                .show()
            finish()
            return
        } else if (username.contains("Inactive User")) {
            Toast.makeText(this, getString(R.string.you_cant_view_inactive), Toast.LENGTH_SHORT)
                .show()
            finish()
            return
        }

        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbarText)
        toolbarTitle.text = username

        val loadingLayout = findViewById<FrameLayout>(R.id.loading_layout)
        // The overlay stays until onProfileLoaded or onProfileLoadFailed hides it.
        loadingLayout.visibility = View.VISIBLE

        presenter.requestProfile(username)

    }

    /**
     * Runs after the add-friend request succeeds; the copied profile makes the next tap on the
     * same item send requestUnfriend.
     */
    override fun onAddedFriend(message: String) {
        makeSnackbar(message)
        profile = profile!!.copy(friend = true)
        if (this::menu.isInitialized) {
            menu.findItem(R.id.menuBtnAddFriend).title = getString(R.string.unfriend)
        }
    }

    override fun onBackPressed() {

        // Back is swallowed while canGoBack returns false.
        if (canGoBack()) {
            super.onBackPressed()
        }

    }

    private fun canGoBack(): Boolean {
        val currentPage = (findViewById<ViewPager>(R.id.container)).currentItem
        // Page 2 is the wall, following the add order in onProfileLoaded. The wall fragment decides
        // whether back leaves the screen.
        if (currentPage == 2) {
            return (this@ProfileView.fragments[2] as WallFragmentView).canGoBack()
        } else {
            return true
        }
    }

    /**
     * Blocking also hides the action button, so neither chat nor the restriction message is
     * offered; onUnblocked shows it again.
     */
    override fun onBlocked(message: String) {
        makeSnackbar(message)
        profile = profile!!.copy(blocked = true)
        if (this::menu.isInitialized) {
            menu.findItem(R.id.menuBtnBlock).title = getString(R.string.unblock)
        }
        findViewById<FloatingActionButton>(R.id.btnProfileAction).hide()
    }

    override fun onBookmarked(message: String) {
        makeSnackbar(message)
        profile = profile!!.copy(bookmarked = true)
        if (this::menu.isInitialized) {
            menu.findItem(R.id.menuBtnBookmark).title = getString(R.string.unbookmark)
        }
    }

    /**
     * Stops playback only when it is running, then releases the player before the superclass
     * teardown.
     */
    override fun onDestroy() {

        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()

        super.onDestroy()

    }

    /**
     * The profile stays null here, so menu taps keep returning false.
     */
    override fun onProfileLoadFailed(error: String) {
        makeSnackbar(error)
        findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    override fun onProfileLoaded(data: Profile) {
        profile = data

        findViewById<AppCompatTextView>(R.id.toolbarLastOnlineText).text =
            (profile!!.lastOnline)


        Glide.with(this)
            .load(
                profile!!.userInfo.picture!!.replace("https://https://", "https://").replace(
                    "https:https://",
                    "https://"
                )
            )
            .into(findViewById<ImageView>(R.id.profilePicture))
        // The same collapsed URL feeds the small round avatar in the toolbar.
        Glide.with(this)
            .load(
                profile!!.userInfo.picture!!.replace("https://https://", "https://").replace(
                    "https:https://",
                    "https://"
                )
            )
            .into(findViewById<CircleImageView>(R.id.profilePictureMini))

        // The mini avatar shows only when the app bar is fully collapsed. With totalScrollRange
        // 300, offset -300 gives y 300 and shows it, -120 hides it, and 0 leaves its visibility as
        // it was.
        findViewById<AppBarLayout>(R.id.appbar)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

                    val y = Math.abs(verticalOffset)
                    if (y == findViewById<AppBarLayout>(R.id.appbar).totalScrollRange) {
                        findViewById<CircleImageView>(R.id.profilePictureMini).visibility =
                            View.VISIBLE
                    } else if (verticalOffset != 0) {
                        findViewById<CircleImageView>(R.id.profilePictureMini).visibility =
                            View.GONE
                    }
                }
            })

        // Fresh fragment instances on every load, paired with getItemId so the pager does not
        // reattach the previous ones.
        fragments.clear()
        fragments.add(AboutFragmentView())
        fragments.add(AlbumsFragmentView())
        fragments.add(WallFragmentView())

        findViewById<ViewPager>(R.id.container).adapter = SectionsPagerAdapter(supportFragmentManager)
        // A reload adds the listeners below again, so the earlier ones go first.
        findViewById<ViewPager>(R.id.container).clearOnPageChangeListeners()
        findViewById<TabLayout>(R.id.tabs).clearOnTabSelectedListeners()
        // The pager and tabs are bound both ways, so swiping moves the tab indicator and tapping a
        // tab turns the page.
        findViewById<ViewPager>(R.id.container).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById(R.id.tabs)
            )
        )
        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(
            TabLayout.ViewPagerOnTabSelectedListener(
                findViewById(R.id.container)
            )
        )
        findViewById<ViewPager>(R.id.container)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Only the about page, position 0, shows the action button and calls
                // slidr.unlock(). Every other page hides the button and calls slidr.lock().
                override fun onPageSelected(position: Int) {
                    if (position != 0) {
                        findViewById<FloatingActionButton>(R.id.btnProfileAction).hide()
                        slidr.lock()
                    } else {

                        // The button comes back when blocked is false or null; blocked = true
                        // keeps it hidden.
                        if (profile!!.blocked != null && !profile!!.blocked!!) {
                            findViewById<FloatingActionButton>(R.id.btnProfileAction).show()
                        } else if (profile!!.blocked == null) {
                            findViewById<FloatingActionButton>(R.id.btnProfileAction).show()
                        }
                        slidr.unlock()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }


            })


        findViewById<TabLayout>(R.id.tabs)
            .setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.darkColorAccent))
        val theme = this.theme
        // Unselected tab text uses darkColorText in both themes; the selected text is
        // darkColorAccent in dark and blueColorAccent in light. Any other theme keeps the layout's
        // colors.
        if (theme == Theme.DARK.theme) {
            findViewById<TabLayout>(R.id.tabs).setTabTextColors(
                ContextCompat.getColor(
                    this,
                    R.color.darkColorText
                ), ContextCompat.getColor(this, R.color.darkColorAccent)
            )
        } else if (theme == Theme.LIGHT.theme) {
            findViewById<TabLayout>(R.id.tabs).setTabTextColors(
                ContextCompat.getColor(
                    this,
                    R.color.darkColorText
                ), ContextCompat.getColor(this, R.color.blueColorAccent)
            )
        }

        // Own profile: the button opens EditProfileActivity and the friend, block and bookmark
        // titles are left untouched.
        if (this.username.toLowerCase() == Prefs.currentUser()!!.username!!.toLowerCase()) {

            findViewById<FloatingActionButton>(R.id.btnProfileAction).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_edit))
            findViewById<FloatingActionButton>(R.id.btnProfileAction)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(this@ProfileView, EditProfileActivity::class.java)
                        startActivity(intent)
                    }
                })

            findViewById<FloatingActionButton>(R.id.btnProfileAction).show()
        } else {
            // A non-empty contactRestriction turns the button into a block icon that only shows
            // the restriction text. A null or empty one gives a send button that starts a chat.
            if (profile!!.contactRestriction != null && profile!!.contactRestriction!!.length > 0) {
                findViewById<FloatingActionButton>(R.id.btnProfileAction).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_block
                    )
                )
                findViewById<FloatingActionButton>(R.id.btnProfileAction)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            makeSnackbar(profile!!.contactRestriction!!)
                        }
                    })
                findViewById<FloatingActionButton>(R.id.btnProfileAction).show()
            } else {
                findViewById<FloatingActionButton>(R.id.btnProfileAction).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_send
                    )
                )
                findViewById<FloatingActionButton>(R.id.btnProfileAction)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The presenter answers with onThreadIdReceived, which opens the chat
                            // screen.
                            presenter.requestChat(profile!!.userInfo.uid!!)
                        }
                    })
                findViewById<FloatingActionButton>(R.id.btnProfileAction).show()
            }

            // Titles are synced here only when the menu was created before the profile arrived.
            if (this::menu.isInitialized) {
                if (profile!!.friend == true) {
                    menu.findItem(R.id.menuBtnAddFriend).title = getString(R.string.unfriend)
                } else {
                    menu.findItem(R.id.menuBtnAddFriend).title = getString(R.string.add_friend)
                }

                // A blocked profile hides the button even though it was just shown above.
                if (profile!!.blocked == true) {
                    menu.findItem(R.id.menuBtnBlock).title = getString(R.string.unblock)
                    findViewById<FloatingActionButton>(R.id.btnProfileAction).hide()
                } else {
                    menu.findItem(R.id.menuBtnBlock).title = getString(R.string.block)
                }

                if (profile!!.bookmarked == true) {
                    menu.findItem(R.id.menuBtnBookmark).title = getString(R.string.unbookmark)
                } else {
                    menu.findItem(R.id.menuBtnBookmark).title = getString(R.string.bookmark)
                }
            }

        }

        // Hidden last, after the pager, button and menu are set up.
        findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
    }

    /**
     * Reloads the profile so the new status shows, with the loaded-profile path running again in
     * full.
     */
    override fun onStatusMessageUpdated() {
        makeSnackbar(getString(R.string.status_updated))
        presenter.requestProfile(username)
    }

    override fun onThreadIdReceived(threadId: String) {
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("thread_id", threadId)
        // The notification id is the thread id's first six characters, e.g. "abcdef123" gives
        // "abcdef"; an id shorter than six throws here.
        val notificationId = threadId.substring(0, 6)
        intent.putExtra("notification_id", notificationId)
        // The picture URL is passed as stored, without the prefix collapsing used for Glide.
        intent.putExtra("sender_profile_picture_url", profile!!.userInfo.picture!!)
        intent.putExtra("sender_username", profile!!.userInfo.username)
        startActivity(intent)
    }

    /**
     * Showing the button reverses the hide done in onBlocked.
     */
    override fun onUnblocked(message: String) {
        makeSnackbar(message)
        // The stored flag turns false, so the next block tap sends requestBlockUser.
        profile = profile!!.copy(blocked = false)
        if (this::menu.isInitialized) {
            menu.findItem(R.id.menuBtnBlock).title = getString(R.string.block)
        }
        findViewById<FloatingActionButton>(R.id.btnProfileAction).show()
    }

    override fun onUnbookmarked(message: String) {
        makeSnackbar(message)
        // The stored flag turns false, so the next bookmark tap sends requestBookmarkUser.
        profile = profile!!.copy(bookmarked = false)
        if (this::menu.isInitialized) {
            menu.findItem(R.id.menuBtnBookmark).title = getString(R.string.bookmark)
        }
    }

    override fun onUnfriended(message: String) {
        makeSnackbar(message)
        // The stored flag turns false, so the next friend tap sends requestAddFriend.
        profile = profile!!.copy(friend = false)
        if (this::menu.isInitialized) {
            menu.findItem(R.id.menuBtnAddFriend).title = getString(R.string.add_friend)
        }
    }

    /**
     * Pages are read straight from fragments, so the adapter is set again after fragments changes,
     * as onProfileLoaded does.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Positions map one to one onto fragments: 0 about, 1 albums, 2 wall.
            return fragments.get(position)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        // Ids follow the fragment instances, so a reload's new fragments replace the old ones
        // instead of the pager re-attaching the old ones by position.
        override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()
    }

}
