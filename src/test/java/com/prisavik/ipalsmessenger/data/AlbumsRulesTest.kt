/*
 * Checks album rules on the local site: the profile photos album reports fixed edit details, and a
 * photo edit is sent with literal bracketed form keys that update the stored photo and cover.
 * Refused album actions must end in errors and leave site state unchanged. pp and trip are
 * getters, so each use reads the site's current album rather than a snapshot.
 */
package com.prisavik.ipalsmessenger.data

import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoEditBody
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.profile.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The album rules no screen test reaches: the profile photos album's fixed details, the literal brackets of a photo edit, refusals. */
class AlbumsRulesTest : SignedInTest() {

    private val pp get() = onSite { site.albumsOf("anna").first { it.pp } }
    private val trip get() = onSite { site.albumsOf("anna").first { !it.pp } }
    /**
     * Read on each use, so it carries the session of whichever user is stored at that moment.
     */
    private val session get() = Prefs.currentUser()!!.sessionBody

    @Test
    fun profilePhotosAlbumDetailsAreFixed() {
        val p = call { RequestHelper.fetchAlbumEdit(pp.aid, it) }.data!!
        assertEquals(listOf("Profile Photos", "", 0, 0), listOf(p.title, p.description, p.viewableBy, p.allowCommentsBy))
    }

    @Test
    fun photoEditSendsBracketedFieldsLiterally() {
        val pid = trip.photos[1].pid
        assertNull(call { RequestHelper.editPhoto(TargetPhotoEditBody(session, "1001", trip.aid, pid, pid, "Seine"), it) }.error)
        // lastForm is the latest request body the site got; a URL-encoded bracket would not match
        // these substrings.
        assertTrue(SiteServer.lastForm.contains("photos[]=$pid"))
        assertTrue(SiteServer.lastForm.contains("description[$pid]=Seine"))
        assertEquals("Seine", onSite { trip.photos[1].desc })
        // The edit passes pid twice, and the album's cover becomes that photo.
        assertEquals(pid, trip.cover)
    }

    @Test
    fun refusedActionsEndInErrors() {
        onSite { site.newAlbum("dmitri", "Mine", "", "", 3, 3) }.let { a ->
            assertNotNull(call { RequestHelper.fetchAlbum("1004", a.aid, it) }.error)
        }
        assertNotNull(call { RequestHelper.removeAlbum(pp.aid, it) }.error)
        val bens = onSite { site.albumsOf("ben").first() }
        // The comment setting is changed on the site before anna tries to comment.
        onSite { bens.commentAcl = 2 }
        assertNotNull(call { RequestHelper.sendPhotoComment("Hi", bens.photos[0].pid, bens.aid, it) }.error)
        // The refusal must also leave the photo without comments.
        assertTrue(onSite { bens.photos[0].comments.isEmpty() })
    }
}
