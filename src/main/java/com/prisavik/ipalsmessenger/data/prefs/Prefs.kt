/*
 * Persists app settings and session data in one private SharedPreferences file, with a typed
 * getter and setter per key. Booleans, ints and plain strings are stored directly. Objects such as
 * the logged-in user, search body, profile-view cache and per-user notification cache are stored
 * as Gson JSON strings. An empty string means absent and decodes to null. Setters use apply(), so
 * the next read sees the new value at once, while the disk write happens in the background.
 */
package com.prisavik.ipalsmessenger.data.prefs

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.model.ProfileViewCache
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import timber.log.Timber
import java.util.Locale

object Prefs {

    /**
     * Every accessor fetches this again, and Android returns the same instance for a given file
     * name, so repeated calls are cheap. It dereferences App.appInstance, so nothing here may run
     * before that is set.
     */
    private fun sharedPreferences() = App.appInstance.getSharedPreferences("mficache", Context.MODE_PRIVATE)

    /**
     * The !! only ever sees getString's non-null default when the key is missing, so getters with
     * a non-null default do not throw on an absent key.
     */
    fun activeThreadId() = sharedPreferences().getString("active_thread_id", "")!!
    fun baseUrl() = sharedPreferences().getString("base_url", "http://api.messenger.example")!!
    /**
     * A missing key, or one cleared by setCurrentUser(null), yields the empty default and
     * therefore null rather than a user.
     */
    fun currentUser() = sharedPreferences().getString("current_user", "")!!
        .run { if (isEmpty()) null else Gson().fromJson<LoggedInUser>(this, LoggedInUser::class.java) }

    /**
     * Decodes the whole cache and returns the first entry whose username matches ignoring case, so
     * a stored "Alice" is found for "alice". Returns null when no cache is stored or nothing
     * matches.
     */
    fun getCustomNotificationUriForUser(username: String): UserbasedUri? {
        return sharedPreferences().getString("user_uri_cache", "")!!.run {
            if (isEmpty()) null else Gson().fromJson<UserbasedUriCache>(this, UserbasedUriCache::class.java)
        }?.cache?.find { it.username.toLowerCase() == username.toLowerCase() }
    }
    /**
     * The default is read from the device locale on each call, so it follows locale changes until
     * setLanguage stores an explicit value.
     */
    fun getLanguage() = sharedPreferences().getString("language", Locale.getDefault().language)!!
    /**
     * All notification toggles default to true, so each is on until its setter stores false.
     */
    fun isNewMessageNotificationLightEnabled() = sharedPreferences().getBoolean("newmessage_notifications_light", true)
    fun isNewMessageNotificationSoundEnabled() = sharedPreferences().getBoolean("newmessage_notifications_sound", true)
    fun isNewMessageNotificationVibrationEnabled() =
        sharedPreferences().getBoolean("newmessage_notifications_vibration", true)

    fun isNewMessageNotificationsEnabled() = sharedPreferences().getBoolean("new_message_notifications", true)
    fun isOnBackground() = sharedPreferences().getBoolean("on_background", false)
    fun isProfileViewNotificationLightEnabled() =
        sharedPreferences().getBoolean("profileview_notifications_light", true)

    fun isProfileViewNotificationSoundEnabled() =
        sharedPreferences().getBoolean("profileview_notifications_sound", true)

    fun isProfileViewNotificationVibrationEnabled() =
        sharedPreferences().getBoolean("profileview_notifications_vibration", true)

    fun isProfileViewNotificationsEnabled() = sharedPreferences().getBoolean("profileview_notifications", true)
    /**
     * An empty string means no custom tone and yields null. A stored value is a Uri's string form
     * from the matching setter and parses back into a Uri.
     */
    fun newMessageNotificationToneUri() =
        sharedPreferences().getString("new_message_notification_tone", "")!!.run {
            if (isEmpty()) null else Uri.parse(this)
        }

    /**
     * Unlike the getters above, this and username() default to null and can return null.
     */
    fun password() = sharedPreferences().getString("pass", null)
    fun profileViewNotificationToneUri() =
        sharedPreferences().getString("profileview_notification_tone", "")!!.run {
            if (isEmpty()) null else Uri.parse(this)
        }

    /**
     * As with the other JSON readers, a stored string that is not valid JSON for the type makes
     * Gson throw rather than return null.
     */
    fun profileViews() = sharedPreferences().getString("profile_views_cache", "")!!.run {
        if (isEmpty()) null else Gson().fromJson<ProfileViewCache>(this, ProfileViewCache::class.java)
    }

    /**
     * Rewrites the cache without the first case-insensitive match. If no cache existed, it stores
     * an empty one, so lookups still return null.
     */
    fun removeCustomNotificationForUser(username: String) {
        val uriCache = sharedPreferences().getString("user_uri_cache", "")!!.run {
            if (isEmpty()) null else Gson().fromJson<UserbasedUriCache>(this, UserbasedUriCache::class.java)
        }?.apply {
            cache.find { it.username.toLowerCase() == username.toLowerCase() }?.let { cache.remove(it) }
        } ?: UserbasedUriCache()
        val json = Gson().toJson(uriCache)
        sharedPreferences().edit().putString("user_uri_cache", json).apply()
    }


    fun searchParameters() = sharedPreferences().getString("search_body", "")!!
        .run { if (isEmpty()) null else Gson().fromJson<SearchBody>(this, SearchBody::class.java) }

    fun setActiveThreadId(id: String) = sharedPreferences().edit().putString("active_thread_id", id).apply()
    fun setBaseUrl(url: String) = sharedPreferences().edit().putString("base_url", url).apply()

    /**
     * Passing null to putString removes the key, so the next currentUser() falls back to the empty
     * default and returns null.
     */
    fun setCurrentUser(loggedInUser: LoggedInUser?) {
        if (loggedInUser == null)
            sharedPreferences().edit().putString("current_user", null).apply()
        else
            sharedPreferences().edit().putString("current_user", Gson().toJson(loggedInUser)).apply()
    }

    /**
     * Read-modify-write of the whole cache. Any entry matching the username ignoring case is
     * removed before the new one is appended, so setting "Bob" after "bob" replaces that entry
     * instead of adding a second. The new entry keeps the username exactly as passed.
     */
    fun setCustomNotificationUriForUser(username: String, uri: String?, muted: Boolean) {
        val uriCache = sharedPreferences().getString("user_uri_cache", "")!!.run {
            if (isEmpty()) null else Gson().fromJson<UserbasedUriCache>(this, UserbasedUriCache::class.java)
        }?.apply {
            cache.find { it.username.toLowerCase() == username.toLowerCase() }?.let { cache.remove(it) }
            cache.add(UserbasedUri(muted, uri, username))
        } ?: UserbasedUriCache().apply {
            cache.add(UserbasedUri(muted, uri, username))
        }
        val json = Gson().toJson(uriCache).run {
            Timber.e("jsonToCache $this")
            this
        }
        // apply() updates the in-memory map immediately, so a following
        // getCustomNotificationUriForUser sees this JSON even before the disk write finishes.
        sharedPreferences().edit().putString("user_uri_cache", json).apply()
    }

    fun setFirstLaunch(isFirst: Boolean) = sharedPreferences().edit().putBoolean("first_launch", isFirst).apply()

    /**
     * Defaults to true, so it reports a first launch until setFirstLaunch(false) is stored.
     */
    fun firstLaunch() = sharedPreferences().getBoolean("first_launch", true)

    fun setLanguage(value: String) = sharedPreferences().edit().putString("language", value).apply()
    fun setNewMessageNotificationLightEnabled(isEnabled: Boolean) =
        sharedPreferences().edit().putBoolean("newmessage_notifications_light", isEnabled).apply()

    fun setNewMessageNotificationSoundEnabled(isEnabled: Boolean) =
        sharedPreferences().edit().putBoolean("newmessage_notifications_sound", isEnabled).apply()

    fun setNewMessageNotificationToneUri(uri: Uri) =
        sharedPreferences().edit().putString("new_message_notification_tone", uri.toString()).apply()

    fun setNewMessageNotificationVibrationEnabled(isEnabled: Boolean) =
        sharedPreferences().edit().putBoolean("newmessage_notifications_vibration", isEnabled).apply()

    fun setNewMessageNotificationsEnabled(isEnabled: Boolean) =
        sharedPreferences().edit().putBoolean("new_message_notifications", isEnabled).apply()

    fun setOnBackground(isOnBackground: Boolean) =
        sharedPreferences().edit().putBoolean("on_background", isOnBackground).apply()

    /**
     * A null password removes the key, so password() returns null again.
     */
    fun setPassword(password: String?) = sharedPreferences().edit().putString("pass", password).apply()

    fun setProfileViewNotificationLightEnabled(isEnabled: Boolean) =
        sharedPreferences().edit().putBoolean("profileview_notifications_light", isEnabled).apply()

    fun setProfileViewNotificationSoundEnabled(isEnabled: Boolean) =
        sharedPreferences().edit().putBoolean("profileview_notifications_sound", isEnabled).apply()

    fun setProfileViewNotificationToneUri(uri: Uri) =
        sharedPreferences().edit().putString("profileview_notification_tone", uri.toString()).apply()

    fun setProfileViewNotificationVibrationEnabled(isEnabled: Boolean) =
        sharedPreferences().edit().putBoolean("profileview_notifications_vibration", isEnabled).apply()

    /**
     * Null removes the key here as in setCurrentUser, and profileViews() then returns null.
     */
    fun setProfileViews(profileViews: ProfileViewCache?) {
        if (profileViews == null)
            sharedPreferences().edit().putString("profile_views_cache", null).apply()
        else
            sharedPreferences().edit().putString("profile_views_cache", Gson().toJson(profileViews)).apply()
    }

    fun setProfileViewNotificationsEnabled(isEnabled: Boolean) =
        sharedPreferences().edit().putBoolean("profileview_notifications", isEnabled).apply()

    /**
     * Null removes the key, so searchParameters() returns null afterwards.
     */
    fun setSearchParameters(searchBody: SearchBody?) {
        if (searchBody == null)
            sharedPreferences().edit().putString("search_body", null).apply()
        else
            sharedPreferences().edit().putString("search_body", Gson().toJson(searchBody)).apply()
    }

    fun setTheme(theme: String) = sharedPreferences().edit().putString("theme", theme).apply()
    fun setUpdatesId(id: Int) = sharedPreferences().edit().putInt("updates_id", id).apply()
    fun setUsername(username: String?) = sharedPreferences().edit().putString("uname", username).apply()

    /**
     * Falls back to the dark theme's string when no theme has been stored.
     */
    fun theme() = sharedPreferences().getString("theme", Theme.DARK.theme)!!
    /**
     * Returns -1 when no id has ever been stored.
     */
    fun updatesId() = sharedPreferences().getInt("updates_id", -1)
    fun username() = sharedPreferences().getString("uname", null)
}
