package com.prisavik.ipalsmessenger

import android.os.Looper
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.stubs.SiteServer
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Base of the app's tests: the local site and companion server, reset before each test, and a way to wait for them. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        init {
            System.setProperty("ipals.siteUrl", SiteServer.start())
        }
    }

    @Before
    fun pointAtSite() {
        SiteServer.reset()
        Prefs.setBaseUrl(SiteServer.url())
    }

    /**
     * Runs the main looper, its clock following real time, until [done] holds: the app's calls answer on io
     * threads and deliver on main, and queued UI work (a snackbar waiting for the one before) gets its time.
     */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for [ms] of real time, so that answers the app would get by then have come. */
    fun runFor(ms: Long) { val end = System.currentTimeMillis() + ms; waitUntil { System.currentTimeMillis() >= end } }

    /** Starts an app call with an [Outcome] as its callback and waits for its first answer. */
    fun <T> call(start: (RequestCallback<T>) -> Unit): Outcome<T> = Outcome<T>().also { start(it); waitUntil { it.done } }

    /** A callback's outcome: the data of its first onSuccess, and the messages of every onError. */
    class Outcome<T> : RequestCallback<T> {
        var data: T? = null
        var done = false
        val errors = ArrayList<String>()
        val error get() = errors.firstOrNull()
        override fun onSuccess(data: T?, message: String) { if (!done) this.data = data; done = true }
        override fun onError(message: String) { errors.add(message); done = true }
        override fun onCompleted() {}
    }
}
