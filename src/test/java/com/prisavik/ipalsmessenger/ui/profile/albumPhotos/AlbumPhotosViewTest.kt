/*
 * Drives the album photo grid against the stub site: each test opens the activity on the album
 * titled "Paris trip" with owner uid "1001", waits for the grid to fill, then works the add
 * button, long presses and dialogs. Results are checked in the site's state, read under its lock.
 * An upload sends a picked PNG file back as an activity result, and the test asserts that the site
 * stores JPEG bytes that decode to a bitmap. The two edit tests check that the cover tick reaches
 * the site only from the dialog that is confirmed.
 */
package com.prisavik.ipalsmessenger.ui.profile.albumPhotos

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.ui.profile.SignedInTest
import com.prisavik.ipalsmessenger.ui.row
import com.prisavik.ipalsmessenger.ui.snackbarText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J53–J56: the photos grid of anna's album "Paris trip". */
class AlbumPhotosViewTest : SignedInTest() {

    /**
     * A getter, so every read finds the album again under the site lock and sees uploads, edits
     * and removals. It throws once the album is gone, so nothing reads it after the album is
     * removed below.
     */
    private val trip get() = onSite { site.albumsOf("anna").first { it.title == "Paris trip" } }
    private lateinit var grid: RecyclerView
    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Runs the activity through its whole setup with the album's aid, owner uid and title as
     * extras. It stores the grid for later steps and blocks until at least one photo is bound;
     * calling it again replaces grid with the new activity's list.
     */
    private fun open(): AlbumPhotosView {
        val i = Intent(RuntimeEnvironment.getApplication(), AlbumPhotosView::class.java)
            .putExtra("aid", trip.aid).putExtra("uid", "1001").putExtra("title", "Paris trip")
        val a = Robolectric.buildActivity(AlbumPhotosView::class.java, i).setup().get()
        grid = a.findViewById(R.id.recyclerViewAlbumPhotos)
        waitUntil { grid.adapter!!.itemCount > 0 }
        return a
    }

    @Test
    fun gridShowsTheAlbumsPhotos() {
        val a = open()
        // The fixture album holds two photos.
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals("Paris trip", a.title)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnAddPhoto).visibility)
    }

    @Test
    fun uploadFromGalleryIsCompressedAndStored() {
        val a = open()
        a.findViewById<View>(R.id.btnAddPhoto).performClick()
        tapItem(str(R.string.gallery))
        // Choosing the gallery starts an ACTION_PICK for a result, and no picker runs under
        // Robolectric, so the result is fed back by hand.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val file = File(a.cacheDir, "picked.png")
        // An 80 by 60 solid blue bitmap saved as lossless PNG, so the JPEG check below passes only
        // if the app re-encodes it.
        val picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Presses the positive button of the latest dialog, then idles the main looper, to send
        // the upload.
        positive()
        // Two fixture photos plus the new upload.
        waitUntil { grid.adapter!!.itemCount == 3 }
        val stored = trip.photos.last().bytes
        // Bytes 0xFF 0xD8 open every JPEG file, so the stored data is not the PNG that was picked.
        assertTrue("Compressor sends a JPEG", stored[0] == 0xFF.toByte() && stored[1] == 0xD8.toByte())
        assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.size))

        // The album is gone from the site before the next upload: it fails, and the app says so.
        onSite { site.albums.remove(trip) }
        a.findViewById<View>(R.id.btnAddPhoto).performClick()
        tapItem(str(R.string.gallery))
        // The same file is picked again, taken from the activity the second gallery tap started.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        positive()
        waitUntil { a.snackbarText() == str(R.string.photo_not_uploaded) }
    }

    @Test
    fun editDescriptionAndMakeCover() {
        open()
        val second = trip.photos[1]
        // A long press opens the photo's action list as a dialog, which tapItem searches for the
        // label.
        row(grid, 1).performLongClick()
        tapItem(str(R.string.edit_photo))
        // The edit dialog need not be the latest one straight after the tap, so this waits for a
        // dialog with the cover checkbox.
        waitUntil { dialog().customView?.findViewById<View>(R.id.fieldAlbumCover) != null }
        val d = dialog()
        d.customView!!.findViewById<EditText>(R.id.fieldDescription).setText("Louvre at night")
        d.customView!!.findViewById<CheckBox>(R.id.fieldAlbumCover).performClick()
        positive(d)
        // Waits until the description reaches the site, so the cover check below runs after the
        // edit was applied.
        waitUntil { onSite { second.desc } == "Louvre at night" }
        assertEquals(second.pid, trip.cover)

        // Opened again, the grid starts with the cover, which the app takes as the cover to keep on each edit.
        assertEquals(second.pid, open().coverId)
    }

    @Test
    fun aCoverTickedInADismissedDialogIsNotSentWithALaterEdit() {
        open()
        // The cover before any edit, kept to compare with the cover at the end.
        val cover = trip.cover
        val second = trip.photos[1]
        row(grid, 1).performLongClick()
        tapItem(str(R.string.edit_photo))
        waitUntil { dialog().customView?.findViewById<View>(R.id.fieldAlbumCover) != null }
        val first = dialog()
        first.customView!!.findViewById<CheckBox>(R.id.fieldAlbumCover).performClick()
        // The dialog with the ticked cover is dismissed rather than confirmed, so that tick must
        // not count.
        first.dismiss()
        row(grid, 1).performLongClick()
        tapItem(str(R.string.edit_photo))
        // The identity check keeps the wait from matching the dismissed dialog, which can still be
        // the latest one.
        waitUntil { dialog() !== first && dialog().customView?.findViewById<View>(R.id.fieldAlbumCover) != null }
        dialog().customView!!.findViewById<EditText>(R.id.fieldDescription).setText("Louvre at night")
        positive()
        waitUntil { onSite { second.desc } == "Louvre at night" }
        // The later edit only changed the description, so the cover is unchanged.
        assertEquals(cover, trip.cover)
    }

    @Test
    fun removePhoto() {
        open()
        val first = trip.photos[0]
        // Row 0 is the album's first photo, removed from the action list.
        row(grid, 0).performLongClick()
        tapItem(str(R.string.remove_photo))
        waitUntil { grid.adapter!!.itemCount == 1 }
        // The removed photo is matched by pid because the album's photo list is read again under
        // the lock.
        assertTrue(onSite { trip.photos.none { it.pid == first.pid } })
    }
}
