// Local replacement of the pen-pal site and its companion server, for runs and tests only: not the
// real service. This file holds the in-memory state (seeded users, threads, friends, albums, ...)
// and the actions that change it; the pages in SitePages.kt are rendered from it.
package com.prisavik.ipalsmessenger.stubs

import com.google.gson.Gson
import okhttp3.WebSocket
import java.time.LocalDate
import java.time.Period

class City(val id: Int, val name: String, val region: String, val cc: String)

class User(
    val uid: String, val username: String, var password: String, var email: String, val name: String,
    val gender: String, val birth: LocalDate, val city: Int, val home: Int, val speaks: List<Pair<String, Int>>,
    val learns: List<Pair<String, Int>>, val lfor: List<String>, var verified: Boolean, var online: Boolean, val joined: Long
) {
    var lastLogin = joined; var modified = joined
    var status = ""; var statusAt = 0L; var views = 0; var ph = 0; var wp = 0
    var education = "University"; var occupation = "Student"; var relationship = "Single"
    val about = linkedMapOf("about" to "", "interests" to "", "music" to "", "movies" to "", "books" to "")
    fun age(): Int = Period.between(birth, LocalDate.now()).years
}

class Msg(val id: Long, val from: String, val text: String, val at: Long, var read: Boolean)

class ChatThread(val id: String, val a: String, val b: String, val created: Long) {
    val msgs = ArrayList<Msg>()
    /** Per user: messages up to this id were deleted by that user. */
    val cut = HashMap<String, Long>()
    /** Users who deleted the thread: it is left out of their list until a message or add_contact brings it back. */
    val hidden = HashSet<String>()
    fun has(u: String) = u == a || u == b
    fun other(u: String) = if (u == a) b else a
    fun visible(u: String) = msgs.filter { it.id > (cut[u] ?: 0L) }
    fun unread(u: String) = visible(u).count { it.from != u && !it.read }
    fun shownTo(u: String) = u !in hidden
}

class Album(val aid: String, val owner: String, var title: String, var desc: String, var loc: String,
            var viewAcl: Int, var commentAcl: Int, val pp: Boolean) {
    val photos = ArrayList<Photo>(); var cover: String? = null
}

class Photo(val pid: String, val aid: String, val owner: String, var bytes: ByteArray, var type: String, val at: Long) {
    var desc = ""; val comments = ArrayList<Comment>()
}

class Comment(val cid: String, val author: String, val text: String, val at: Long)
class WallPost(val id: String, val owner: String, val author: String, val text: String, val at: Long)
class View(val viewer: String, val owner: String, var at: Long)
class FeedEvent(val type: String, val user: String, val at: Long, val pids: List<String>)

class SiteState {
    var host = "127.0.0.1:0"
    /** The https server's host: pictures whose address the app's parser makes https. */
    var httpsHost = "127.0.0.1:0"
    val users = LinkedHashMap<String, User>()
    val sessions = HashMap<String, String>()
    val tokens = HashSet<String>()
    val threads = ArrayList<ChatThread>()
    val friends = HashSet<Pair<String, String>>()
    val requests = LinkedHashSet<Pair<String, String>>()
    val bookmarks = LinkedHashSet<Pair<String, String>>()
    val blocks = HashSet<Pair<String, String>>()
    val views = ArrayList<View>()
    val wall = ArrayList<WallPost>()
    val albums = ArrayList<Album>()
    val feed = ArrayList<FeedEvent>()
    val resetMails = ArrayList<String>()
    var usage = 0
    val sockets = HashMap<String, MutableList<WebSocket>>()
    private val lastCounts = HashMap<String, Map<String, Int>>()
    private var seq = 1000000L
    private var threadSeq = 100000
    private val gson = Gson()
    private var quiet = false

    val cities = listOf(
        "2988507|Paris|Ile-de-France|FR", "2996944|Lyon|Auvergne-Rhone-Alpes|FR", "2950159|Berlin|Berlin|DE",
        "2867714|Munich|Bavaria|DE", "3117735|Madrid|Community of Madrid|ES", "3128760|Barcelona|Catalonia|ES",
        "524901|Moscow|Moscow|RU", "1850147|Tokyo|Tokyo|JP", "1853909|Osaka|Osaka|JP", "3451190|Rio de Janeiro|Rio de Janeiro|BR",
        "3448439|Sao Paulo|Sao Paulo|BR", "3169070|Rome|Lazio|IT", "2643743|London|England|GB", "5128581|New York|New York|US"
    ).map { val f = it.split("|"); City(f[0].toInt(), f[1], f[2], f[3]) }
    val countries = linkedMapOf("BR" to "Brazil", "FR" to "France", "DE" to "Germany", "IT" to "Italy", "JP" to "Japan",
        "RU" to "Russia", "ES" to "Spain", "GB" to "United Kingdom", "US" to "United States")
    val continents = mapOf("BR" to "SA", "FR" to "EU", "DE" to "EU", "IT" to "EU", "JP" to "AS", "RU" to "EU", "ES" to "EU", "GB" to "EU", "US" to "NA")
    val languages = linkedMapOf("en" to "English", "fr" to "French", "de" to "German", "it" to "Italian", "ja" to "Japanese",
        "pt" to "Portuguese", "ru" to "Russian", "es" to "Spanish")
    val questions = mapOf("about" to "About me", "interests" to "Hobbies & interests", "music" to "Favorite music",
        "movies" to "Favorite movies & TV shows", "books" to "Favorite books")
    val acls = listOf("Everyone", "Members", "Friends", "Only me")

    fun id() = (++seq).toString()
    fun city(id: Int) = cities.firstOrNull { it.id == id } ?: cities[0]
    /** Usernames match in any case: the app asks for profiles in lower case. */
    fun user(name: String?) = users.values.firstOrNull { it.username.equals(name, ignoreCase = true) }
    fun byUid(uid: String?) = users.values.firstOrNull { it.uid == uid }
    fun isOnline(u: User) = u.online || sessions.containsValue(u.username)
    fun isFriend(a: String, b: String) = (a to b) in friends || (b to a) in friends
    fun blocked(by: String, who: String) = (by to who) in blocks
    fun friendsOf(u: String) = users.keys.filter { it != u && isFriend(u, it) }
    fun threadsOf(u: String) = threads.filter { it.has(u) && it.shownTo(u) }
        .sortedByDescending { t -> t.msgs.lastOrNull()?.at ?: t.created }
    fun albumsOf(u: String) = albums.filter { it.owner == u }
    fun photo(pid: String?) = albums.flatMap { it.photos }.firstOrNull { it.pid == pid }
    fun album(aid: String?) = albums.firstOrNull { it.aid == aid }
    fun canSee(a: Album, viewer: String) = a.owner == viewer || a.viewAcl <= 1 || (a.viewAcl == 2 && isFriend(a.owner, viewer))
    // Comment permissions leave out "Everyone": 0 members, 1 friends, 2 only me (as the app's dialog offers them).
    fun canComment(a: Album, viewer: String) = a.owner == viewer || a.commentAcl == 0 || (a.commentAcl == 1 && isFriend(a.owner, viewer))

    fun counts(u: String) = mapOf(
        "pmNewCnt" to threads.filter { it.has(u) }.sumOf { it.unread(u) },
        "frNewCnt" to requests.count { it.second == u },
        "phNewCnt" to (users[u]?.ph ?: 0), "wpNewCnt" to (users[u]?.wp ?: 0))

    // ---- actions (used by the HTTP handlers and by the helpers on SiteServer) ----

    fun login(name: String, pass: String): String? {
        val u = users[name] ?: users.values.firstOrNull { it.email.equals(name, true) } ?: return null
        if (u.password != pass) return null
        val sid = java.util.UUID.randomUUID().toString().replace("-", "")
        sessions[sid] = u.username; u.lastLogin = System.currentTimeMillis()
        return sid
    }

    fun expire(name: String) { sessions.values.removeAll { it == name } }

    /** Sign-up: a new unverified account; null when a field is empty or the name or e-mail is taken. */
    fun signUp(name: String, email: String, pass: String): User? {
        if (name.isBlank() || pass.isBlank() || !email.contains("@") || name in users || users.values.any { it.email.equals(email, true) }) return null
        val u = User((users.values.maxOf { it.uid.toLong() } + 1).toString(), name, pass, email, name, "female", LocalDate.now().minusYears(20),
            cities[0].id, cities[0].id, emptyList(), emptyList(), listOf("friend"), false, false, System.currentTimeMillis())
        users[name] = u; newAlbum(name, "Profile Photos", "", "", 0, 1, true)
        return u
    }

    // Thread ids differ in their first six characters: the app uses those as notification ids.
    fun threadBetween(a: String, b: String): ChatThread =
        threads.firstOrNull { it.has(a) && it.has(b) } ?: ChatThread("${++threadSeq}7", a, b, System.currentTimeMillis()).also { threads.add(it) }

    /** Adds a message from [from] in [t]; returns null when the recipient blocked the sender. */
    fun send(from: String, t: ChatThread, text: String, at: Long = System.currentTimeMillis(), read: Boolean = false): Msg? {
        val to = t.other(from)
        if (blocked(to, from)) return null
        val m = Msg(id().toLong(), from, text, at, read)
        t.msgs.add(m); t.hidden.clear()
        val s = users[from]!!
        push(to, mapOf("type" to "THREAD_NEW_MESSAGE",
            "data" to mapOf("thread_id" to t.id, "message" to text, "id" to m.id.toString()),
            "sender" to mapOf("age" to s.age(), "name" to s.name, "username" to s.username,
                "avatar" to mapOf("thumb_small" to "http://$host" + avatar(s)))))
        return m
    }

    fun addView(viewer: String, owner: String) {
        if (viewer == owner || users[viewer] == null || users[owner] == null) return
        views.removeAll { it.viewer == viewer && it.owner == owner }
        views.add(0, View(viewer, owner, System.currentTimeMillis())); users[owner]!!.views++
    }

    fun requestFriend(from: String, to: String): Boolean {
        if (from == to || users[to] == null || isFriend(from, to) || blocked(to, from) || (from to to) in requests) return false
        if ((to to from) in requests) { requests.remove(to to from); friends.add(from to to) } else requests.add(from to to)
        return true
    }

    fun postWall(author: String, owner: String, text: String) {
        wall.add(0, WallPost(id(), owner, author, text, System.currentTimeMillis()))
        if (author != owner) users[owner]!!.wp++
    }

    fun comment(author: String, p: Photo, text: String) {
        p.comments.add(Comment(id(), author, text, System.currentTimeMillis()))
        if (author != p.owner) users[p.owner]!!.ph++
    }

    fun addPhoto(a: Album, bytes: ByteArray, type: String, at: Long = System.currentTimeMillis()): Photo {
        val p = Photo(id(), a.aid, a.owner, bytes, type, at)
        a.photos.add(p); if (a.cover == null) a.cover = p.pid
        feed.add(0, FeedEvent("photo", a.owner, at, listOf(p.pid)))
        return p
    }

    fun newAlbum(owner: String, title: String, desc: String, loc: String, view: Int, cmt: Int, pp: Boolean = false) =
        Album(id(), owner, title, desc, loc, view, cmt, pp).also { albums.add(it) }

    fun profileUpdated(u: User) {
        u.modified = System.currentTimeMillis()
        feed.add(0, FeedEvent("update", u.username, u.modified, emptyList()))
    }

    fun avatar(u: User) = "/img/av/${u.gender}/${u.username}.png"

    // ---- websocket ----

    fun push(to: String, event: Any) {
        if (quiet) return
        val text = gson.toJson(event)
        sockets[to]?.forEach { it.send(text) }
    }

    fun attach(u: String, ws: WebSocket) { sockets.getOrPut(u) { ArrayList() }.add(ws); lastCounts[u] = counts(u) }
    fun detach(ws: WebSocket) { sockets.values.forEach { it.remove(ws) } }

    /** Sends COUNTER_UPDATE for every count that changed since the last call, to each connected user. */
    fun syncCounts() {
        for (u in sockets.filterValues { it.isNotEmpty() }.keys) {
            val now = counts(u); val before = lastCounts[u] ?: emptyMap()
            now.filter { before[it.key] != it.value }.forEach { (k, v) ->
                push(u, mapOf("type" to "COUNTER_UPDATE", "data" to mapOf("id" to k, "value" to v)))
            }
            lastCounts[u] = now
        }
    }

    // ---- seed ----

    fun reset() {
        listOf(users, sessions, friends, requests, bookmarks, blocks, lastCounts).forEach { (it as? MutableMap<*, *>)?.clear(); (it as? MutableSet<*>)?.clear() }
        listOf(threads, views, wall, albums, feed, resetMails).forEach { it.clear() }
        usage = 0; seq = 1000000L; threadSeq = 100000; quiet = true
        val now = System.currentTimeMillis(); val h = 3600_000L
        val langs = { s: String -> if (s.isEmpty()) emptyList() else s.split(",").map { it.substringBefore(":") to it.substringAfter(":").toInt() } }
        listOf( // uid|username|name|gender|birth|city|hometown|speaks|learning|looking for|verified|online
            "1001|anna|Anna|female|1999-03-12|2988507|2996944|fr:5,en:4|de:2|friend,langex|1|0",
            "1002|ben|Ben|male|1993-07-01|2950159|2867714|de:5,en:4|es:1|langex,snail|1|0",
            "1003|carla|Carla|female|-28|3117735|3128760|es:5,en:3|fr:2|friend,meet|1|1",
            "1004|dmitri|Dmitri|male|1989-11-20|524901|524901|ru:5|en:2|langex|1|0",
            "1005|emi|Emi|female|2002-01-30|1850147|1853909|ja:5|en:2,fr:1|friend,snail|1|1",
            "1006|newbie|Nuno|male|2005-05-05|3451190|3448439|pt:5|en:1|friend|0|0",
            "1007|filip|Filip|male|1996-02-14|3169070|3169070|it:5,en:3|de:1|friend|1|1",
            "1008|greta|Greta|female|1998-08-08|2867714|2867714|de:5,en:4|it:2|relation|1|0",
            "1009|hugo|Hugo|male|1990-09-09|2996944|2996944|fr:5|es:2|langex|1|0",
            "1010|ines|Ines|female|2000-10-10|3128760|3128760|es:5,fr:3|ja:1|friend|1|1",
            "1011|jonas|Jonas|male|1987-12-12|2643743|2643743|en:5|ru:1|snail|1|0",
            "1012|kaito|Kaito|male|1995-04-04|1853909|1853909|ja:5|en:3|langex|1|1"
        ).forEachIndexed { i, line ->
            val f = line.split("|")
            val birth = if (f[4].startsWith("-")) LocalDate.now().minusYears(f[4].substring(1).toLong()) else LocalDate.parse(f[4])
            val u = User(f[0], f[1], f[1] + "123", f[1] + "@example.com", f[2], f[3], birth, f[5].toInt(), f[6].toInt(),
                langs(f[7]), langs(f[8]), f[9].split(","), f[10] == "1", f[11] == "1", now - (400L + 30 * i) * 24 * h)
            u.lastLogin = now - (i + 1) * 5 * h; u.modified = now - (i + 2) * 24 * h
            u.about["about"] = "Hi, I am ${u.name} from ${city(u.city).name}."
            users[u.username] = u
            val pp = newAlbum(u.username, "Profile Photos", "", "", 0, 0, true)
            addPhoto(pp, PNG, "image/png", u.joined); feed.clear()
        }
        users["anna"]!!.apply { about["interests"] = "Photography, hiking"; status = "Learning German!"; statusAt = now - 2 * h }
        users["ben"]!!.apply { status = "Back from holidays"; statusAt = now - 30 * h }
        val texts = listOf("Hello! How are you?", "Fine, thanks. And you?", "Where did you learn that?", "See you soon!")
        users.keys.filter { it != "anna" && it != "newbie" }.forEachIndexed { i, o ->
            val t = threadBetween("anna", o)
            val n = when (o) { "ben" -> 4; "dmitri" -> 1; else -> 2 }
            for (k in 0 until n) {
                val from = if (k % 2 == 0 || (o == "ben" && k == 3)) o else "anna"
                val unread = from != "anna" && (o == "ben" && k >= 2 || o == "dmitri")
                send(from, t, texts[k % texts.size], now - (i * 10 + (n - k)) * h, read = !unread)
            }
        }
        send("carla", threadBetween("ben", "carla"), "Hola Ben!", now - 50 * h, read = true)
        // The support account that Settings' "Send a message to the developer" opens; no threads.
        users["ExampleSupportUser"] = User("1000", "ExampleSupportUser", "ExampleSupportUser123", "", "Support", "male", LocalDate.of(1990, 1, 1),
            2643743, 2643743, listOf("en" to 5), emptyList(), listOf("friend"), true, false, now - 500 * 24 * h)
        friends += listOf("anna" to "ben", "anna" to "carla", "anna" to "filip", "ben" to "carla")
        requests += "emi" to "anna"; requests += "anna" to "greta"
        bookmarks += "anna" to "dmitri"; blocks += "jonas" to "anna"
        addView("emi", "anna"); views[0].at = now - 24 * h; addView("ben", "anna"); views[0].at = now - 2 * h
        for (k in 0 until 12) wall.add(WallPost(id(), "anna", listOf("ben", "carla", "filip")[k % 3], "Wall post number ${12 - k}", now - (k + 1) * 3 * h))
        users["anna"]!!.wp = 2
        val trip = newAlbum("anna", "Paris trip", "Walking around", "Paris", 0, 0)
        addPhoto(trip, PNG, "image/png", now - 72 * h).desc = "Eiffel tower"; addPhoto(trip, PNG, "image/png", now - 71 * h)
        val hol = newAlbum("ben", "Holidays", "Summer", "Spain", 0, 0)
        feed.clear(); addPhoto(hol, PNG, "image/png", now - 3 * h)
        trip.photos[0].comments.add(Comment(id(), "ben", "Nice picture!", now - 5 * h)); users["anna"]!!.ph = 1
        feed.add(FeedEvent("update", "filip", now - 24 * h, emptyList())); feed.add(FeedEvent("update", "ben", now - 48 * h, emptyList()))
        quiet = false
    }

    init { reset() }

    companion object {
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")
    }
}
