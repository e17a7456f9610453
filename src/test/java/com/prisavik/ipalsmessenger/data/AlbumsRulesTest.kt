package com.prisavik.ipalsmessenger.data

import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoBody
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoEditBody
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.profile.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The parsers and answers the album jobs rest on, read from the site's pages. */
class AlbumsRulesTest : SignedInTest() {

    private val pp get() = onSite { site.albumsOf("anna").first { it.pp } }
    private val trip get() = onSite { site.albumsOf("anna").first { !it.pp } }
    private val session get() = Prefs.currentUser()!!.sessionBody

    @Test
    fun albumsPageOffersViewPermissionsOnlyOnOwnAlbums() {
        val own = call { RequestHelper.fetchAlbums("1001", it) }.data!!
        assertEquals(listOf(pp.aid, trip.aid), own.albums!!.map { it.aid })
        assertEquals("1001", own.albums!![1].uid)
        assertEquals(listOf("Everyone", "Members", "Friends", "Only me"), own.viewPermissions!!.map { it.label })
        assertEquals(true, own.viewPermissions!![0].checked)
        onSite { site.newAlbum("ben", "Private", "", "", 3, 3) }
        val bens = call { RequestHelper.fetchAlbums("1002", it) }.data!!
        assertEquals(listOf("Profile Photos", "Holidays"), bens.albums!!.map { it.title })
        assertNull(bens.viewPermissions)
    }

    @Test
    fun albumDetailsOfProfilePhotosAndOfAnOrdinaryAlbum() {
        val p = call { RequestHelper.fetchAlbumEdit(pp.aid, it) }.data!!
        assertEquals(listOf("Profile Photos", "", 0, 0), listOf(p.title, p.description, p.viewableBy, p.allowCommentsBy))
        val t = call { RequestHelper.fetchAlbumEdit(trip.aid, it) }.data!!
        assertEquals(listOf("Paris trip", "Walking around", "Paris", 0, 0), listOf(t.title, t.description, t.location, t.viewableBy, t.allowCommentsBy))
    }

    @Test
    fun albumPhotoAndItsDetails() {
        val pids = trip.photos.map { it.pid }
        assertEquals(pids, call { RequestHelper.fetchAlbum("1001", trip.aid, it) }.data!!.map { it.pid })
        val page = call { RequestHelper.fetchPhoto(pids[0], it) }.data!!
        assertEquals(trip.aid, page.aid)
        assertTrue(page.picture.endsWith("/photos/${pids[0]}.jpg"))
        val c = page.comments.single()
        assertEquals(listOf("ben", "Nice picture!", onSite { trip.photos[0].comments[0].cid }, "1001"),
            listOf(c.userInfo.username, c.comment, c.id, c.userInfo.uid))
        assertEquals("Eiffel tower", call { RequestHelper.loadPhotoDetails(TargetPhotoBody(session, "1001", trip.aid, pids[0]), it) }.data!!.description)
        assertEquals("", call { RequestHelper.loadPhotoDetails(TargetPhotoBody(session, "1001", trip.aid, pids[1]), it) }.data!!.description)
    }

    @Test
    fun photoEditSendsBracketedFieldsLiterally() {
        val pid = trip.photos[1].pid
        assertNull(call { RequestHelper.editPhoto(TargetPhotoEditBody(session, "1001", trip.aid, pid, pid, "Seine"), it) }.error)
        assertTrue(SiteServer.lastForm.contains("photos[]=$pid"))
        assertTrue(SiteServer.lastForm.contains("description[$pid]=Seine"))
        assertEquals("Seine", onSite { trip.photos[1].desc })
        assertEquals(pid, trip.cover)
    }

    @Test
    fun refusedActionsEndInErrors() {
        onSite { site.newAlbum("dmitri", "Mine", "", "", 3, 3) }.let { a ->
            assertNotNull(call { RequestHelper.fetchAlbum("1004", a.aid, it) }.error)
        }
        assertNotNull(call { RequestHelper.removeAlbum(pp.aid, it) }.error)
        val bens = onSite { site.albumsOf("ben").first() }
        onSite { bens.commentAcl = 2 }
        assertNotNull(call { RequestHelper.sendPhotoComment("Hi", bens.photos[0].pid, bens.aid, it) }.error)
        assertTrue(onSite { bens.photos[0].comments.isEmpty() })
    }
}
