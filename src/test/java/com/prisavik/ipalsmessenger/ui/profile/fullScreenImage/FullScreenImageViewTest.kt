/*
 * Opens the full-screen photo pager on the first photo of the "Paris trip" album and checks the
 * comments list under it against the stub site. Each photo has its own comments: the first starts
 * with one fixture comment, and the swipe test adds one to the second photo before opening. Adding
 * and removing go through dialogs and are checked both in the list and in the photo's comments on
 * the site.
 */
package com.prisavik.ipalsmessenger.ui.profile.fullScreenImage

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.profile.SignedInTest
import com.prisavik.ipalsmessenger.ui.row
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** J57–J59: anna's album "Paris trip" in full screen, with each photo's comments. */
class FullScreenImageViewTest : SignedInTest() {

    /**
     * A getter, so every use reads the photos again under the site lock and sees comments the app
     * added or removed.
     */
    private val photos get() = onSite { site.albumsOf("anna").first { it.title == "Paris trip" }.photos }
    private lateinit var comments: RecyclerView
    private fun messages() = texts(comments, R.id.message)

    /**
     * Starts on index 0 and keeps the comments list for the helpers; it does not wait, so each
     * test waits for what it needs.
     */
    private fun open(): FullScreenImageView {
        val i = Intent(RuntimeEnvironment.getApplication(), FullScreenImageView::class.java)
            .putExtra("index", 0).putExtra("aid", photos[0].aid).putExtra("uid", "1001")
        val a = Robolectric.buildActivity(FullScreenImageView::class.java, i).setup().get()
        comments = a.findViewById(R.id.recyclerViewComments)
        return a
    }

    @Test
    fun swipingShowsEachPhotosComments() {
        // Added before the activity opens, so the comment already exists when the second photo's
        // comments are first loaded.
        SiteServer.commentPhotoAs("carla", photos[1].pid, "Lovely light")
        val a = open()
        waitUntil { comments.adapter!!.itemCount == 1 }
        assertEquals(listOf("Nice picture!"), messages())
        // The full-size picture is fetched and shown (the page has no placeholder).
        waitUntil { a.findViewById<ImageView>(R.id.photo_view).drawable != null }
        // The collapsed comments panel shows, so it can be dragged up.
        assertTrue(a.findViewById<SlidingUpPanelLayout>(R.id.panel).panelHeight > 0)
        // Moves the pager to the second photo, which must replace the list with that photo's
        // comments.
        a.findViewById<ViewPager>(R.id.pager).currentItem = 1
        waitUntil { messages() == listOf("Lovely light") }
        // The full-size address handed to Glide carries its scheme.
        val picture = call<PhotoPage> { RequestHelper.fetchPhoto(photos[1].pid, it) }.data!!.picture
        // The failure message is the address itself, so a failed check shows what was returned.
        assertTrue(picture, picture.startsWith("https://") && picture.endsWith("/photos/${photos[1].pid}.jpg"))
    }

    @Test
    fun addComment() {
        val a = open()
        // Clicking before the button has a listener would do nothing, so this waits for it.
        waitUntil { a.findViewById<View>(R.id.btnAddComment).hasOnClickListeners() }
        a.findViewById<View>(R.id.btnAddComment).performClick()
        // The comment dialog takes its text from its single input field.
        dialog().inputEditText!!.setText("Merci!")
        positive()
        waitUntil { comments.adapter!!.itemCount == 2 }
        // The new comment comes after the existing one.
        assertEquals(listOf("Nice picture!", "Merci!"), messages())
        assertEquals("Merci!", onSite { photos[0].comments.last().text })
    }

    @Test
    fun removeComment() {
        open()
        waitUntil { comments.adapter!!.itemCount == 1 }
        // A long press on the only comment opens its action list.
        row(comments, 0).performLongClick()
        tapItem(RuntimeEnvironment.getApplication().getString(R.string.remove_from_wall))
        waitUntil { comments.adapter!!.itemCount == 0 }
        assertTrue(onSite { photos[0].comments.isEmpty() })
    }
}
