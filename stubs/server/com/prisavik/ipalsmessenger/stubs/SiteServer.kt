// Local replacement of the pen-pal site and its companion server, for runs and tests only: not the
// real service. One MockWebServer on 127.0.0.1 answers the site's pages and actions, the companion
// server's api/mfi calls and the notification websocket (/ws), all from the state in SiteState. A second one
// answers the same over https (a certificate made at start), for the picture addresses the app's parser makes https.
package com.prisavik.ipalsmessenger.stubs

import com.google.gson.Gson
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.net.InetAddress
import java.net.URLDecoder
import java.util.logging.Level
import java.util.logging.Logger
import javax.net.ssl.HttpsURLConnection

/**
 * Shares one SiteState between both servers and the helper methods: each request, websocket event
 * and helper runs while holding the state's lock, and requests and helpers end with syncCounts().
 * handle() parses a request into Req (decoded path, form fields, sid cookie), and route() answers
 * public paths first, then resolves the session to a user. It rejects posts other than pm.php that
 * lack a known csrf_token, and passes the rest to the page, pm, albums, photo or search handlers.
 * start() sets the hosts url() uses and replaces the process-wide default SSL socket factory; a
 * failing route gives a 500 page.
 */
object SiteServer {
    @JvmStatic val state = SiteState()
    private val pages = SitePages(state)
    private val gson = Gson()
    private var server: MockWebServer? = null
    private var httpsServer: MockWebServer? = null
    private val log = Logger.getLogger(MockWebServer::class.java.name).apply { level = Level.WARNING }

    /** Starts the server on 127.0.0.1 (a free port when 0) and returns its base URL with a trailing slash. */
    @JvmStatic @JvmOverloads @Synchronized
    fun start(port: Int = 0): String {
        if (server != null) return url()
        val dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = handle(request) }
        val s = MockWebServer()
        s.setDispatcher(dispatcher)
        s.start(InetAddress.getByName("127.0.0.1"), port)
        server = s; state.host = "127.0.0.1:${s.port}"
        // Glide fetches pictures through HttpsURLConnection: it is told to trust this certificate.
        val cert = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
        val certs = HandshakeCertificates.Builder().heldCertificate(cert).addTrustedCertificate(cert.certificate()).build()
        HttpsURLConnection.setDefaultSSLSocketFactory(certs.sslSocketFactory())
        val t = MockWebServer()
        t.useHttps(certs.sslSocketFactory(), false)
        t.setDispatcher(dispatcher)
        t.start(InetAddress.getByName("127.0.0.1"), 0)
        httpsServer = t; state.httpsHost = "127.0.0.1:${t.port}"
        return url()
    }

    @JvmStatic fun url() = "http://${state.host}/"
    @JvmStatic fun websocketUrl() = "ws://${state.host}/ws"
    @JvmStatic @Synchronized fun shutdown() { server?.shutdown(); httpsServer?.shutdown(); server = null; httpsServer = null }

    // ---- helpers acting as other users (for tests and the start command) ----
    @JvmStatic fun reset() = act { state.reset() }
    /** [from] sends [text] to [to]; returns the thread id. */
    @JvmStatic fun sendMessageAs(from: String, to: String, text: String): String = act { state.threadBetween(from, to).also { state.send(from, it, text) }.id }
    @JvmStatic fun addProfileView(viewer: String, owner: String) = act { state.addView(viewer, owner) }
    @JvmStatic fun requestFriendship(from: String, to: String) = act { state.requestFriend(from, to) }
    @JvmStatic fun postOnWallAs(from: String, owner: String, text: String) = act { state.postWall(from, owner, text) }
    @JvmStatic fun commentPhotoAs(from: String, pid: String, text: String) = act { state.photo(pid)?.let { state.comment(from, it, text) } }
    /** Ends every session of [username]: its next page (pm.php, app/account, ...) answers 302. */
    @JvmStatic fun expireSession(username: String) = act { state.expire(username) }
    /** The raw body of the last form posted (tests read how its field names were written). */
    @JvmStatic @Volatile var lastForm = ""
    private fun <T> act(f: () -> T): T = synchronized(state) { f().also { state.syncCounts() } }

    @JvmStatic fun main(args: Array<String>) {
        val url = start(args.firstOrNull()?.toIntOrNull() ?: 8080)
        println("Site and companion server: $url  (websocket ${websocketUrl()})")
        println("Users: " + state.users.values.joinToString { "${it.username}/${it.password}" + if (it.verified) "" else " (unverified)" })
        Thread.currentThread().join()
    }

    // ---- HTTP ----

    private class Req(val r: RecordedRequest) {
        val url = r.requestUrl!!
        val path: String = URLDecoder.decode(url.encodedPath(), "UTF-8")
        val post = r.method == "POST"
        val bytes: ByteArray = r.body.clone().readByteArray()
        val form = HashMap<String, MutableList<String>>().also { m ->
            if (r.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true)
                String(bytes, Charsets.UTF_8).split("&").filter { it.isNotEmpty() }.forEach {
                    m.getOrPut(URLDecoder.decode(it.substringBefore("="), "UTF-8")) { ArrayList() }.add(URLDecoder.decode(it.substringAfter("=", ""), "UTF-8"))
                }
        }
        val sid = r.getHeader("Cookie")?.split(";")?.map { it.trim() }?.firstOrNull { it.startsWith("sid=") }?.substring(4)
        fun p(n: String): String? = url.queryParameter(n) ?: form[n]?.firstOrNull()
        fun all(n: String): List<String> = url.queryParameterValues(n).filterNotNull() + (form[n] ?: emptyList<String>())
        fun int(n: String) = p(n)?.toIntOrNull() ?: 0
    }

    private fun html(b: String, code: Int = 200) = MockResponse().setResponseCode(code).setHeader("Content-Type", "text/html; charset=utf-8").setBody(b)
    private fun json(o: Any?) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(o))
    private fun irr(body: String?, err: String? = null) = json(mapOf("body" to body, "success" to if (err == null) 1 else 0, "error" to err))
    private fun redirect(loc: String, code: Int = 302) = MockResponse().setResponseCode(code).setHeader("Location", loc).setBody("")
    private fun bytes(b: ByteArray, type: String) = MockResponse().setHeader("Content-Type", type).setBody(okio.Buffer().write(b))
    private val notFound get() = html(pages.page("Not found", "<div class=\"msg_error\">Not found</div>"), 404)
    private val forbidden get() = html(pages.page("Forbidden", "<div class=\"msg_error\">Not allowed</div>"), 403)
    private fun token() = java.util.UUID.randomUUID().toString().replace("-", "").also { state.tokens.add(it) }
    private const val PRIVACY = "This user's privacy settings do not allow you to contact them."

    private fun handle(r: RecordedRequest): MockResponse = synchronized(state) {
        try { route(Req(r).also { if (it.post) lastForm = String(it.bytes) }) } catch (e: Exception) { e.printStackTrace(); html("<p>Server error</p>", 500) } finally { state.syncCounts() }
    }

    private fun route(q: Req): MockResponse {
        val path = q.path
        when {
            path == "/" -> return html(pages.index(token()))
            path == "/api/mfi/constants" -> return json(mapOf("message" to "OK", "success" to true,
                "data" to mapOf("websocketUrl" to websocketUrl(), "developerUsername" to "ben")))
            path == "/api/mfi/increase-usage" -> { state.usage++; return json(mapOf("message" to "", "success" to true, "data" to null)) }
            path.startsWith("/img/av/") -> {
                val a = state.albumsOf(path.substringAfterLast("/").removeSuffix(".png")).firstOrNull { it.pp }
                val p = a?.photos?.firstOrNull { it.pid == a.cover } ?: return bytes(SiteState.PNG, "image/png")
                return bytes(p.bytes, p.type)
            }
            path.startsWith("/img/") || path.startsWith("/images/") -> return bytes(SiteState.PNG, "image/png")
            path.startsWith("/photos/") -> return state.photo(path.substringAfterLast("/").substringBefore("."))?.let { bytes(it.bytes, it.type) } ?: notFound
            path == "/app/auth/login" && q.post -> {
                if (q.p("csrf_token") !in state.tokens) return html(pages.index(token(), "<div class=\"msg_error\">Your session has expired, try again.</div>"))
                val sid = state.login(q.p("username") ?: "", q.p("password") ?: "")
                    ?: return html(pages.index(token(), "<div class=\"msg_error\">Wrong username or password.</div>"))
                return redirect("/app/account").addHeader("Set-Cookie", "sid=$sid; Path=/; HttpOnly")
            }
            path == "/app/forgot" && q.post -> {
                val u = state.users.values.firstOrNull { it.email.equals(q.p("email") ?: "", true) }
                if (u != null && q.p("csrf_token") in state.tokens) state.resetMails.add(u.email)
                return html(pages.page("Forgot password", when {
                    q.p("csrf_token") !in state.tokens -> "<div class=\"msg_error\">Your session has expired, try again.</div>"
                    u == null -> "<div class=\"msg_error\">No account uses this e-mail address.</div>"
                    else -> "<div class=\"msg_success\">We have sent a link to reset your password to [email protected].</div>"
                }))
            }
            path == "/app/signup" && q.post -> {
                val u = if (q.p("csrf_token") in state.tokens) state.signUp(q.p("username") ?: "", q.p("email") ?: "", q.p("password") ?: "") else null
                return if (u != null) redirect("/getting-started/invite") else html(pages.index(token(), "<div class=\"msg_error\">This username or e-mail address cannot be used.</div>"))
            }
            path == "/getting-started/invite" -> return html(pages.page("Invite your friends", "<div class=\"msg_info\">We have sent you an e-mail to activate your account.</div>"))
        }
        val me = state.user(state.sessions[q.sid])
        if (path == "/ws") return if (me == null) forbidden else MockResponse().withWebSocketUpgrade(listener(me.username))
        if (me == null) return redirect("/")
        if (q.post && path != "/pm.php" && q.p("csrf_token") !in state.tokens) return forbidden
        val m = me.username
        val other = { n: String -> state.byUid(q.p(n))?.takeIf { it != me } }
        return when (path) {
            "/app/account" -> html(pages.account(me))
            "/app/auth/logout" -> { state.sessions.remove(q.sid); redirect("/") }
            "/app/settings" -> html(pages.settings(me))
            "/pm.php" -> pm(q, me)
            "/app/friends" -> html(pages.friends(m))
            "/app/friends/feed" -> html(pages.feed(m))
            "/app/friends/accept" -> other("target_id")?.takeIf { state.requests.remove(it.username to m) }
                ?.let { state.friends.add(it.username to m); redirect("/app/friends") } ?: notFound
            "/app/friends/ignore" -> other("target_id")?.takeIf { state.requests.remove(it.username to m) }?.let { redirect("/app/friends") } ?: notFound
            // Removes a friendship, or withdraws the user's own pending request.
            "/app/friends/delete" -> other("target_id")?.takeIf { state.friends.remove(it.username to m) or state.friends.remove(m to it.username) or
                    state.requests.remove(m to it.username) }
                ?.let { redirect("/app/friends") } ?: notFound
            "/app/friends/submit" -> if (other("uid")?.let { state.requestFriend(m, it.username) } == true)
                html(pages.page("Friends", "", "<meta http-equiv=\"refresh\" content=\"0;url=/app/friends\">"))
                else html(pages.page("Friends", "<div class=\"msg_error\">You can't add this user as a friend.</div>"))
            "/app/bookmarks" -> html(pages.bookmarks(m))
            "/app/bookmarks/add" -> other("bookmark")?.let { state.bookmarks.add(m to it.username); redirect("/app/bookmarks") } ?: notFound
            "/app/bookmarks/remove" -> other("bookmark")?.takeIf { state.bookmarks.remove(m to it.username) }?.let { redirect("/app/bookmarks") } ?: notFound
            "/app/block" -> other("uid")?.let { state.blocks.add(m to it.username); redirect("/${it.username}") } ?: notFound
            "/app/unblock" -> other("uid")?.takeIf { state.blocks.remove(m to it.username) }?.let { redirect("/${it.username}") } ?: notFound
            "/app/views" -> html(pages.views(m))
            "/app/wall" -> if (!q.post) html(pages.wall(state.byUid(q.p("id")) ?: me, q.int("offset"))) else {
                val o = state.byUid(q.p("owner")) ?: state.user(q.p("owner_u")) ?: return notFound
                val text = q.p("message")?.trim() ?: ""
                if (state.blocked(o.username, m) || text.isEmpty()) forbidden else { state.postWall(m, o.username, text); redirect("/app/wall?id=${o.uid}") }
            }
            "/app/helpers/status" -> {
                me.status = q.p("status_msg") ?: ""; me.statusAt = System.currentTimeMillis(); state.profileUpdated(me)
                irr("<span id=\"prStatMsgTxt\">${pages.esc(me.status)}</span>")
            }
            "/app/albums" -> albums(q, me)
            "/app/album" -> state.album(q.p("aid"))?.takeIf { state.canSee(it, m) }?.let { html(pages.album(it, state.user(it.owner)!!)) } ?: notFound
            "/app/photo" -> photo(q, me)
            "/app/profile/edit" -> {
                if (q.post) { me.about.keys.forEach { k -> q.p(k)?.let { me.about[k] = it } }; state.profileUpdated(me) }
                html(pages.aboutEdit(me))
            }
            "/app/search" -> search(q, me)
            "/app/async/geoAc" -> {
                val t = q.p("query") ?: ""
                json(mapOf("inputPhrase" to t, "items" to state.cities.filter { it.name.startsWith(t, true) }.map {
                    mapOf("id" to it.id.toString(), "name" to "${it.name}, ${state.countries[it.cc]}", "icon" to "http://${state.host}/img/flags/${it.cc.lowercase()}.png")
                }))
            }
            else -> if (path.startsWith("/app/wall/delete/")) {
                val w = state.wall.firstOrNull { it.id == path.substringAfterLast("/") && (it.author == m || it.owner == m) }
                if (w != null && state.wall.remove(w)) redirect("/app/wall?id=${me.uid}") else forbidden
            } else {
                val u = state.user(path.substring(1)) ?: return notFound
                if (u == me) { me.ph = 0; me.wp = 0 } else state.addView(m, u.username)
                html(pages.profile(u, m))
            }
        }
    }

    private fun pm(q: Req, me: User): MockResponse {
        val m = me.username
        val list = { f: String? -> state.threadsOf(m).filter { t ->
            val o = state.users[t.other(m)]!!
            when (f) { "new" -> t.unread(m) > 0; "online" -> state.isOnline(o); "username" -> o.username.contains(q.p("filter_value") ?: "", true); else -> true }
        } }
        val thread = { state.threads.firstOrNull { it.id == q.p("thread") && it.has(m) } }
        return when (q.p("action")) {
            null -> {
                val f = q.p("filter")
                val maxId = state.threads.filter { it.has(m) }.flatMap { it.msgs }.maxOfOrNull { it.id } ?: 0L
                html(pages.threads(list(f).let { if (f == "username") it else it.take(9) }, m, maxId))
            }
            "more_threads" -> {
                val max = q.p("max_msg_id")?.toLongOrNull() ?: Long.MAX_VALUE
                val page = list(q.p("filter")).filter { it.msgs.isEmpty() || it.msgs.first().id <= max }.drop(q.int("from")).take(9)
                if (page.isEmpty()) irr(null) else irr(page.joinToString("") { pages.thread(it, m) })
            }
            "add_contact" -> {
                val o = state.user(q.p("username"))
                when {
                    o == null -> irr("", "There is no user with this username.")
                    o == me -> irr("", "You can't add yourself.")
                    state.blocked(o.username, m) -> irr("", PRIVACY)
                    else -> {
                        val t = state.threadBetween(m, o.username).also { it.hidden.remove(m) }
                        irr((listOf(t) + state.threadsOf(m).filter { it != t }.take(8)).joinToString("") { pages.thread(it, m) })
                    }
                }
            }
            "send" -> {
                val o = state.byUid(q.p("uid"))?.takeIf { it != me } ?: return notFound
                if (state.blocked(o.username, m)) return forbidden
                redirect("pm.php?thread_id=" + state.threadBetween(m, o.username).also { it.hidden.remove(m) }.id, 301)
            }
            "delete_thread" -> {
                val t = thread() ?: return irr(null, "Thread not found")
                t.cut[m] = t.msgs.lastOrNull()?.id ?: 0L; t.hidden.add(m)
                if (q.p("block_user") == "1") state.blocks.add(m to t.other(m))
                irr(null)
            }
            "mark_all_as_read" -> {
                state.threads.filter { it.has(m) }.flatMap { it.msgs }.filter { it.from != m }.forEach { it.read = true }
                html(pages.page("Messages", "<div class=\"msg_success\">All messages are marked as read.</div>"))
            }
            "load_messages" -> {
                val t = thread() ?: return irr(null, "Thread not found")
                val last = q.p("last_msg_id")?.toLongOrNull()
                val shown = t.visible(m).filter { last == null || it.id < last }.takeLast(20)
                val body = pages.chat(t, m, shown, last == null)
                shown.filter { it.from != m }.forEach { it.read = true }
                irr(body)
            }
            "send_message" -> {
                val to = q.p("thread") ?: ""
                val t = thread() ?: state.user(to)?.takeIf { it != me }?.let { state.threadBetween(m, it.username) } ?: return irr(null, "Thread not found")
                val text = q.p("message")?.trim() ?: ""
                if (text.isEmpty()) return irr(null, "The message is empty.")
                val msg = state.send(m, t, text) ?: return irr(null, PRIVACY)
                irr(pages.chat(t, m, listOf(msg), false))
            }
            else -> notFound
        }
    }

    private fun albums(q: Req, me: User): MockResponse {
        val own = state.album(q.p("aid"))?.takeIf { it.owner == me.username }
        val photos = { p: String? -> own?.photos?.firstOrNull { it.pid == p } }
        return when (q.p("todo")) {
            "new" -> { state.newAlbum(me.username, q.p("alb_title") ?: "", q.p("alb_desc") ?: "", q.p("alb_loc") ?: "", q.int("view_acl"), q.int("comment_acl")); redirect("/app/albums") }
            "modify" -> own?.let { a ->
                if (!a.pp) { a.title = q.p("alb_title") ?: a.title; a.desc = q.p("alb_desc") ?: a.desc; a.loc = q.p("alb_loc") ?: a.loc; a.viewAcl = q.int("view_acl") }
                a.commentAcl = q.int("comment_acl"); redirect("/app/albums")
            } ?: notFound
            "save_photo_edits" -> photos(q.p("photos[]"))?.let { p ->
                q.p("description[${p.pid}]")?.let { p.desc = it }
                if (q.p("album_cover") == p.pid) own!!.cover = p.pid
                redirect("/app/album?aid=${p.aid}&uid=${me.uid}")
            } ?: notFound
            "upload" -> {
                val a = own ?: return notFound
                val (data, type) = part(q, "FileUpload") ?: return html(pages.page("Upload", "<div class=\"msg_error\">No file</div>"), 400)
                val p = state.addPhoto(a, data, type)
                html(pages.page("Upload", "<div class=\"msg_success\">Photo ${p.pid} uploaded</div>"))
            }
            "edit_info" -> own?.let { html(pages.albumEdit(it)) } ?: notFound
            "delete" -> own?.takeIf { !it.pp }?.let { state.albums.remove(it); redirect("/app/albums") } ?: forbidden
            "delete_photo" -> photos(q.p("pid"))?.let { p ->
                own!!.photos.remove(p); if (own.cover == p.pid) own.cover = own.photos.firstOrNull()?.pid
                redirect("/app/album?aid=${own.aid}&uid=${me.uid}")
            } ?: notFound
            else -> html(pages.albums(state.byUid(q.p("uid")) ?: me, me.username))
        }
    }

    private fun photo(q: Req, me: User): MockResponse {
        val p = state.photo(q.p("pid")) ?: return notFound
        val a = state.album(p.aid)!!
        return when {
            q.post -> if (!state.canComment(a, me.username) || q.p("msg").isNullOrBlank()) forbidden
                else { state.comment(me.username, p, q.p("msg")!!.trim()); redirect("/app/photo?pid=${p.pid}") }
            q.p("todo") == "delete_comment" -> p.comments.firstOrNull { it.cid == q.p("cid") && (it.author == me.username || p.owner == me.username) }
                ?.let { p.comments.remove(it); redirect("/app/photo?pid=${p.pid}") } ?: forbidden
            !state.canSee(a, me.username) -> forbidden
            else -> html(pages.photo(p, me.username))
        }
    }

    private fun search(q: Req, me: User): MockResponse {
        var l = state.users.values.filter { it != me && !state.blocked(it.username, me.username) }
        fun f(keep: Boolean, pred: (User) -> Boolean) { if (keep) l = l.filter(pred) }
        val sex = q.all("sex[]").map { when (it) { "1" -> "male"; "2" -> "female"; else -> it } }
        val langs = q.all("languages[]"); val lfor = q.all("lfor[]").map { it.removePrefix("lfor_") }
        val cc = q.all("countries[]"); val cont = q.all("continents[]")
        f(q.int("age1") > 0) { it.age() >= q.int("age1") }
        f(q.int("age2") > 0) { it.age() <= q.int("age2") }
        f(sex.isNotEmpty()) { it.gender in sex }
        f(q.int("city") > 0) { it.city == q.int("city") }
        f(cc.isNotEmpty()) { state.city(it.city).cc in cc }
        f(cont.isNotEmpty()) { state.continents[state.city(it.city).cc] in cont }
        f(langs.isNotEmpty()) { u -> (u.speaks.filter { q.p("native_only") != "1" || it.second == 5 } + if (q.p("learning_known") == "1") u.learns else emptyList())
            .any { it.first in langs } }
        f(lfor.isNotEmpty()) { u -> u.lfor.any { it in lfor } }
        f(q.p("photo") == "1") { u -> state.albumsOf(u.username).any { it.pp && it.photos.isNotEmpty() } }
        f(q.p("online") == "1") { state.isOnline(it) }
        f(!q.p("keywords").isNullOrBlank()) { u -> (u.about.values + u.username + u.name).any { it.contains(q.p("keywords")!!.trim(), true) } }
        f(!q.p("username").isNullOrBlank()) { it.username.contains(q.p("username")!!.trim(), true) }
        l = when (q.p("sort")) { "id" -> l.sortedByDescending { it.uid.toLong() }; "modified" -> l.sortedByDescending { it.modified }
            else -> l.sortedWith(compareByDescending<User> { state.isOnline(it) }.thenByDescending { it.lastLogin }) }
        val rest = l.drop(q.int("offset"))
        return html(pages.search(rest.take(20), rest.size))
    }

    /** The bytes and content type of the multipart part named [name]. */
    private fun part(q: Req, name: String): Pair<ByteArray, String>? {
        val boundary = "--" + (q.r.getHeader("Content-Type") ?: return null).substringAfter("boundary=", "").trim('"')
        val text = String(q.bytes, Charsets.ISO_8859_1)
        var i = text.indexOf(boundary)
        while (i >= 0) {
            val headEnd = text.indexOf("\r\n\r\n", i); val next = text.indexOf("\r\n" + boundary, headEnd + 4)
            if (headEnd < 0 || next < 0) return null
            val head = text.substring(i, headEnd)
            if (head.contains("name=\"$name\"")) return q.bytes.copyOfRange(headEnd + 4, next) to
                (Regex("Content-Type: *([^\\r\\n]+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)?.trim() ?: "image/jpeg")
            i = next + 2
        }
        return null
    }

    private fun listener(u: String) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(state) { state.attach(u, webSocket) }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(state) { state.detach(webSocket) }; webSocket.close(1000, null)
        }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = synchronized(state) { state.detach(webSocket) }
    }
}
