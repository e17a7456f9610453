/*
 * Tests ProfileView for anna's own profile and other users' profiles against the stub site.
 * profile() opens the screen for a username, optionally logging anna in first, and waits until the
 * loading layout is gone. tab() finds the attached fragment of a type, and wall() moves the
 * ViewPager to page 2 and returns the wall fragment with its list. Tests cover the header and
 * About tab, the About web view, menu items whose titles flip after each action, the chat button,
 * status and profile edits, and wall paging, refresh, posting and removal. Site-side effects are
 * checked in SiteServer.state.
 */
package com.prisavik.ipalsmessenger.ui.profile

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.adapter.UserCommentsAdapter
import com.prisavik.ipalsmessenger.ui.awaitStart
import com.prisavik.ipalsmessenger.ui.chat.ChatActivity
import com.prisavik.ipalsmessenger.ui.logIn
import com.prisavik.ipalsmessenger.ui.open
import com.prisavik.ipalsmessenger.ui.pickInDialog
import com.prisavik.ipalsmessenger.ui.profile.about.AboutFragmentView
import com.prisavik.ipalsmessenger.ui.profile.editProfile.EditProfileActivity
import com.prisavik.ipalsmessenger.ui.profile.wall.WallFragmentView
import com.prisavik.ipalsmessenger.ui.pull
import com.prisavik.ipalsmessenger.ui.rebind
import com.prisavik.ipalsmessenger.ui.row
import com.prisavik.ipalsmessenger.ui.settle
import com.prisavik.ipalsmessenger.ui.snackbarText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ProfileViewTest : AppTest() {
    private val st = SiteServer.state

    /**
     * login defaults to false, so a test can log in once and then open several profiles.
     */
    private fun profile(name: String, login: Boolean = false): ProfileView {
        if (login) logIn("anna")
        return open(ProfileView::class.java, "username" to name).also { a ->
            waitUntil { a.findViewById<View>(R.id.loading_layout).visibility == View.GONE }
        }
    }

    private fun ProfileView.title(id: Int) = menu.findItem(id).title.toString()
    private fun ProfileView.fab() = findViewById<View>(R.id.btnProfileAction)
    /**
     * The fragment manager can hold more than one fragment of a type. Only one that is added, not
     * detached and has a view counts, so tests read the tab actually on screen.
     */
    private inline fun <reified F> ProfileView.tab(): F? =
        supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { (it as androidx.fragment.app.Fragment).isAdded && !it.isDetached && it.view != null }

    @Test
    fun opensWithHeaderAndAboutTab() {
        val a = profile("ben", true)
        assertEquals("ben", a.findViewById<AppCompatTextView>(R.id.toolbarText).text.toString())
        assertEquals("1002", a.profile!!.userInfo.uid)
        val about = a.tab<AboutFragmentView>()!!.view!!
        assertEquals("Back from holidays", about.findViewById<TextView>(R.id.statusText).text.toString())
        assertEquals("Ben", about.findViewById<TextView>(R.id.name).text.toString())
        // Opening the profile records on the site that anna viewed ben.
        assertTrue(st.views.any { it.viewer == "anna" && it.owner == "ben" })
    }

    @Test
    fun aboutTextRunsNoScriptAndALinkNoAppOpensIsIgnored() {
        val a = profile("ben", true)
        val web = a.tab<AboutFragmentView>()!!.view!!.findViewById<WebView>(R.id.webViewAbout)
        // JavaScript stays off in the About web view.
        assertFalse(web.settings.javaScriptEnabled)
        // With checkActivities(true), Robolectric throws when an activity is started that nothing
        // resolves. Handling the link without a crash therefore shows that a link no app can open
        // is ignored.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // A true result means the client took the link itself, and the screen must not start
        // finishing.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "file:///app/redir?href=https%3A%2F%2Fexample.com%2F"))
        assertFalse(a.isFinishing)
    }

    @Test
    fun unknownUserEndsTheLoadingWithAMessage() {
        val a = profile("nobody", true)
        // An unknown user leaves profile null and shows a snackbar.
        assertNull(a.profile)
        assertTrue(a.snackbarText() != null)
    }

    @Test
    fun addFriendAndUnfriendRetitleTheItem() {
        logIn("anna")
        val b = profile("ben")
        // ben is already a friend, so the item starts as "unfriend"; tapping it removes the
        // friendship.
        assertEquals(b.getString(R.string.unfriend), b.title(R.id.menuBtnAddFriend))
        shadowOf(b).clickMenuItem(R.id.menuBtnAddFriend)
        waitUntil { b.title(R.id.menuBtnAddFriend) == b.getString(R.string.add_friend) }
        assertFalse(st.isFriend("anna", "ben"))
        // hugo is not a friend: the first tap sends a request and the second one withdraws it.
        val h = profile("hugo")
        shadowOf(h).clickMenuItem(R.id.menuBtnAddFriend)
        waitUntil { h.title(R.id.menuBtnAddFriend) == h.getString(R.string.unfriend) }
        assertTrue(("anna" to "hugo") in st.requests)
        shadowOf(h).clickMenuItem(R.id.menuBtnAddFriend)
        waitUntil { h.title(R.id.menuBtnAddFriend) == h.getString(R.string.add_friend) }
        assertFalse(("anna" to "hugo") in st.requests)
    }

    @Test
    fun blockAndUnblockRetitleTheItemAndToggleTheButton() {
        logIn("anna")
        val h = profile("hugo")
        shadowOf(h).clickMenuItem(R.id.menuBtnBlock)
        waitUntil { h.title(R.id.menuBtnBlock) == h.getString(R.string.unblock) }
        assertTrue(st.blocked("anna", "hugo"))
        // A fresh screen for the blocked user hides the chat button once everything has settled.
        val again = profile("hugo")
        settle()
        assertEquals(View.GONE, again.fab().visibility)
        shadowOf(again).clickMenuItem(R.id.menuBtnBlock)
        waitUntil { again.title(R.id.menuBtnBlock) == again.getString(R.string.block) }
        assertFalse(st.blocked("anna", "hugo"))
    }

    @Test
    fun bookmarkAndUnbookmarkRetitleTheItem() {
        logIn("anna")
        val d = profile("dmitri")
        // dmitri is bookmarked in the seed, so the item starts as "unbookmark".
        assertEquals(d.getString(R.string.unbookmark), d.title(R.id.menuBtnBookmark))
        shadowOf(d).clickMenuItem(R.id.menuBtnBookmark)
        waitUntil { d.title(R.id.menuBtnBookmark) == d.getString(R.string.bookmark) }
        // A second tap on the same screen does what the item now says.
        shadowOf(d).clickMenuItem(R.id.menuBtnBookmark)
        waitUntil { d.title(R.id.menuBtnBookmark) == d.getString(R.string.unbookmark) }
        // After removing and adding it again, exactly one bookmark remains: anna to dmitri.
        assertEquals(setOf("anna" to "dmitri"), st.bookmarks.toSet())
    }

    @Test
    fun chatButtonOpensTheThreadOrShowsTheRestriction() {
        logIn("anna")
        val b = profile("ben")
        b.fab().performClick()
        val i = awaitStart(b)
        assertEquals(ChatActivity::class.java.name, i.component!!.className)
        assertEquals(st.threadBetween("anna", "ben").id, i.getStringExtra("thread_id"))
        // jonas refuses contact: the button shows the site's restriction text and starts nothing.
        val j = profile("jonas")
        j.fab().performClick()
        waitUntil { j.snackbarText() != null }
        assertTrue(j.snackbarText()!!.contains("do not allow you to contact them"))
        assertNull(shadowOf(j).nextStartedActivity)
    }

    @Test
    fun ownStatusUpdateShowsInTheReloadedProfile() {
        val a = profile("anna", true)
        // The wall tab is opened before the status change, so the reload happens while that tab is
        // shown.
        wall(a)
        shadowOf(a).clickMenuItem(R.id.menuBtnChangeStatus)
        val d = ShadowDialog.getLatestDialog() as MaterialDialog
        d.inputEditText!!.setText("Ich lerne Deutsch")
        d.getActionButton(DialogAction.POSITIVE).performClick()
        waitUntil { a.profile!!.status == "Ich lerne Deutsch" }
        // The new status is saved on the site and shows in the reloaded About tab.
        assertEquals("Ich lerne Deutsch", st.users["anna"]!!.status)
        assertEquals("Ich lerne Deutsch", a.tab<AboutFragmentView>()!!.view!!.findViewById<TextView>(R.id.statusText).text.toString())
        // the pager holds the reloaded tabs: back on the Wall tab asks the attached wall and leaves
        wall(a)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun editAboutMeFromTheOwnProfileButton() {
        val a = profile("anna", true)
        a.fab().performClick()
        val e = Robolectric.buildActivity(EditProfileActivity::class.java, awaitStart(a)).setup().get()
        val fields = e.findViewById<LinearLayout>(R.id.fieldsContainer)
        // The form has 10 children: child 0 is the "About me" label and child 1 its text, and
        // child 3 holds the field saved as interests.
        waitUntil { fields.childCount == 10 }
        assertEquals("About me", (fields.getChildAt(0) as TextView).text.toString())
        assertEquals("Hi, I am Anna from Paris.", fields.getChildAt(1).findViewById<EditText>(R.id.content).text.toString())
        fields.getChildAt(3).findViewById<EditText>(R.id.content).setText("Chess")
        e.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { st.users["anna"]!!.about["interests"] == "Chess" }
        // A field left untouched is saved with its old value.
        assertEquals("Hi, I am Anna from Paris.", st.users["anna"]!!.about["about"])
    }

    private fun wall(a: ProfileView): Pair<WallFragmentView, RecyclerView> {
        // Page 2 of the pager is the wall.
        a.findViewById<ViewPager>(R.id.container).currentItem = 2
        // Looks the fragment up again after the wait, since the pager can hold a new instance
        // after a reload.
        waitUntil { a.tab<WallFragmentView>() != null }
        val w = a.tab<WallFragmentView>()!!
        return w to w.view!!.findViewById(R.id.recyclerViewWallPosts)
    }

    @Test
    fun wallPagesOnScrollAndRefreshes() {
        val (w, list) = wall(profile("anna", true))
        // The first page holds 10 posts, and scrolling by 3000 loads the other 2, making 12.
        waitUntil { list.adapter!!.itemCount == 10 }
        row(list, 0)
        list.scrollBy(0, 3000)
        waitUntil { list.adapter!!.itemCount == 12 }
        SiteServer.postOnWallAs("kaito", "anna", "Hello from Osaka")
        pull(w.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshWallPosts))
        // A refresh goes back to a first page of 10, now led by kaito's new post.
        waitUntil { list.adapter!!.itemCount == 10 && row(list, 0).findViewById<TextView>(R.id.username).text == "kaito" }
    }

    @Test
    fun wallRefreshWithNoPostsLeftEmptiesTheList() {
        logIn("anna")
        SiteServer.postOnWallAs("ben", "carla", "Hola!")
        val (w, list) = wall(profile("carla"))
        waitUntil { list.adapter!!.itemCount == 1 }
        // Deletes carla's posts on the site under the lock, so the refresh gets nothing back.
        synchronized(st) { st.wall.removeIf { it.owner == "carla" } }
        pull(w.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshWallPosts))
        waitUntil { list.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, w.view!!.findViewById<View>(R.id.no_data_layout).visibility)
    }

    @Test
    fun aRecycledWallRowShowsNoPictureOfThePostBefore() {
        val (_, list) = wall(profile("anna", true))
        waitUntil { list.adapter!!.itemCount == 10 }
        val shown = row(list, 0)
        waitUntil { shown.findViewById<ImageView>(R.id.picture).drawable != null }
        val posts = (list.adapter as UserCommentsAdapter).list as ArrayList<UserComment>
        // Only the picture of post 1 is cleared. The rebound row must drop the picture it showed
        // for post 0.
        posts[1] = posts[1].copy(userInfo = posts[1].userInfo.copy(picture = null))
        rebind(list, shown, 1)
        assertNull(shown.findViewById<ImageView>(R.id.picture).drawable)
    }

    @Test
    fun postOnAnotherUsersWall() {
        logIn("anna")
        val (w, list) = wall(profile("carla"))
        // carla's wall starts empty, so the empty-state view shows before anything is posted.
        waitUntil { w.view!!.findViewById<View>(R.id.no_data_layout).visibility == View.VISIBLE }
        w.view!!.findViewById<View>(R.id.btnAddComment).performClick()
        w.view!!.findViewById<EditText>(R.id.editorView).setText("Hola Carla!")
        w.view!!.findViewById<View>(R.id.buttonSend).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("anna", st.wall.single { it.owner == "carla" }.author)
        // Sending clears the editor.
        assertEquals("", w.view!!.findViewById<EditText>(R.id.editorView).text.toString())
    }

    @Test
    fun wallOwnerRemovesAPost() {
        val (_, list) = wall(profile("anna", true))
        waitUntil { list.adapter!!.itemCount == 10 }
        // The first anna post in the stub list is the one on row 0, which menu item 0 removes.
        val first = st.wall.first { it.owner == "anna" }
        row(list, 0).performLongClick()
        pickInDialog(0)
        waitUntil { list.adapter!!.itemCount == 9 }
        assertFalse(first in st.wall)
    }
}
