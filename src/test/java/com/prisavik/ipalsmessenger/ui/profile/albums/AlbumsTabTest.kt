/*
 * Opens the profile activity for "anna", waits until its albums fragment has a view and a filled
 * list, then drives the add, edit and remove flows through dialog forms and list choices. Each
 * test checks both the titles the tab shows and the album records on the stub site, read under the
 * site lock. Permissions are chosen by label and checked as numbers on the stored album: "Friends"
 * for viewing and "Only me" for comments both end up as 2.
 */
package com.prisavik.ipalsmessenger.ui.profile.albums

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import com.prisavik.ipalsmessenger.ui.profile.SignedInTest
import com.prisavik.ipalsmessenger.ui.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** J49–J52: the Albums tab of anna's own profile. */
class AlbumsTabTest : SignedInTest() {

    private lateinit var tab: View
    /**
     * A getter, so the list is looked up again in the current tab view; tab must be set by
     * openAlbumsTab first.
     */
    private val list get() = tab.findViewById<RecyclerView>(R.id.recyclerViewAlbums)
    private fun titles() = texts(list, R.id.title)
    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * The fragment can be added after setup returns, so the wait for one with a view comes before
     * reading it, then a second wait for the first album row.
     */
    private fun openAlbumsTab() {
        val i = Intent(RuntimeEnvironment.getApplication(), ProfileView::class.java).putExtra("username", "anna")
        val a = Robolectric.buildActivity(ProfileView::class.java, i).setup().get()
        waitUntil { a.supportFragmentManager.fragments.any { it is AlbumsFragmentView && it.view != null } }
        tab = a.supportFragmentManager.fragments.first { it is AlbumsFragmentView }.view!!
        waitUntil { list.adapter!!.itemCount > 0 }
    }

    @Test
    fun tabListsTheAlbumsWithTitleAndStats() {
        openAlbumsTab()
        // The fixture lists the profile-photo album first, then the trip album.
        assertEquals(listOf("Profile Photos", "Paris trip"), titles())
        assertEquals(listOf("1 photos", "2 photos"), texts(list, R.id.stats))
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.btnAddAlbum).visibility)
    }

    @Test
    fun addAlbumWithTheChosenViewPermission() {
        openAlbumsTab()
        tab.findViewById<View>(R.id.btnAddAlbum).performClick()
        val d = dialog()
        d.customView!!.findViewById<EditText>(R.id.fieldAlbumName).setText("Berlin")
        d.customView!!.findViewById<EditText>(R.id.fieldDescription).setText("Weekend")
        // Opens the visibility choice list as a dialog; tapItem picks "Friends" in it.
        d.customView!!.findViewById<View>(R.id.fieldVisibleTo).performClick()
        tapItem("Friends")
        positive(d)
        waitUntil { "Berlin" in titles() }
        val a = onSite { site.albums.single { it.title == "Berlin" } }
        assertEquals("Weekend", a.desc)
        assertEquals(2, a.viewAcl)
    }

    @Test
    fun editAlbumFromItsDetails() {
        openAlbumsTab()
        // Row 1 is the "Paris trip" album.
        row(list, 1).performLongClick()
        tapItem(str(R.string.edit_album))
        // The edit form need not be there at once, so this waits for a dialog that has a custom
        // view.
        waitUntil { dialog().customView != null }
        val d = dialog()
        // The form starts with the stored description, and it must stay the same when only the
        // name and the comment permission change.
        assertEquals("Walking around", d.customView!!.findViewById<EditText>(R.id.fieldDescription).text.toString())
        d.customView!!.findViewById<EditText>(R.id.fieldAlbumName).setText("Paris 2024")
        d.customView!!.findViewById<View>(R.id.fieldAllowComments).performClick()
        tapItem("Only me")
        positive(d)
        waitUntil { "Paris 2024" in titles() }
        val a = onSite { site.albums.single { it.title == "Paris 2024" } }
        assertEquals("Walking around", a.desc)
        assertEquals(2, a.commentAcl)
    }

    @Test
    fun removingTheLastAlbumEmptiesTheList() {
        // Removes the owner's profile-photo album first, so the trip album is the only one and
        // removing it leaves the list empty.
        onSite { site.albums.removeAll { it.owner == "anna" && it.pp } }
        openAlbumsTab()
        row(list, 0).performLongClick()
        tapItem(str(R.string.remove_album))
        waitUntil { list.adapter!!.itemCount == 0 }
        assertTrue(onSite { site.albumsOf("anna").isEmpty() })
        // An empty list shows the no-data layout.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.no_data_layout).visibility)
    }
}
