package com.prisavik.ipalsmessenger.utils

import android.util.Log

import timber.log.Timber

/**
 * Timber tree that writes warnings and errors to the system log; lower levels are dropped.
 */
class LoggingTree : Timber.Tree() {

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return priority >= Log.WARN
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag ?: "IpalsMessenger", message)
    }
}
