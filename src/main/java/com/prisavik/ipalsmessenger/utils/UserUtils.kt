/*
 * Ends or restores the user's server session through RequestHelper callbacks. goOffline and logout
 * both stop the web-socket service from the logout request's onCompleted. logout also clears
 * stored credentials, user data and session cookies on an IO thread, then switches to the main
 * thread to open the login screen. retryLogin logs in again with the stored username and password
 * and reports the outcome only through RetryLoginCallback's success or error.
 */
package com.prisavik.ipalsmessenger.utils

import android.app.Activity
import android.content.Intent
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.callback.RetryLoginCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.RestClient
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.login.LoginActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

object UserUtils {

    /**
     * Stops the web-socket service and finishes the activity once the logout request completes,
     * but leaves stored credentials and cookies in place.
     */
    fun goOffline(activity: Activity) {
        RequestHelper.logout(object : RequestCallback<Any> {
            override fun onCompleted() {
                ServiceUtils.stopWebSocketService(activity.baseContext)
                activity.finish()
            }

            override fun onSuccess(data: Any?, message: String) {

            }

            override fun onError(message: String) {

            }

        })
    }

    /**
     * The returned list is the same ArrayList the callback appends to, so the clearing disposable
     * appears in it only when the logout request completes, which may be after this method has
     * returned.
     */
    fun logout(activity: Activity): List<Disposable> {
        val requests: ArrayList<Disposable> = ArrayList()

        val logoutDisposable = RequestHelper.logout(object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {

            }

            override fun onCompleted() {
                // The login screen is opened only after all five preferences and the cookie jar
                // have been cleared off the main thread.
                val clearCurrentUserDisposable = Single.fromCallable {

                    Prefs.setUsername(null)
                    Prefs.setPassword(null)
                    Prefs.setCurrentUser(null)
                    Prefs.setSearchParameters(null)
                    Prefs.setProfileViews(null)

                    RestClient.interpalsCookieJar._cookies.clear()
                    return@fromCallable true
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            ServiceUtils.stopWebSocketService(activity.baseContext)
                            val intent = Intent(activity, LoginActivity::class.java)
                            activity.finish()
                            activity.startActivity(intent)
                        }) { Timber.e(it) }

                requests.add(clearCurrentUserDisposable)
            }

            override fun onError(message: String) {

            }

        })
        requests.add(logoutDisposable)

        return requests
    }

    fun retryLogin(retryLoginCallback: RetryLoginCallback) {
        val username = Prefs.username()
        val password = Prefs.password()

        // Both stored credentials are needed to log in again
        if (!password.isNullOrEmpty() && !username.isNullOrEmpty()) {
            RequestHelper.loginInterpalsDirectly(username, password, object : RequestCallback<LoggedInUser> {
                override fun onCompleted() {

                }

                override fun onError(message: String) {
                    retryLoginCallback.error()
                }

                // Credentials are written back before the null check, so they are kept even when
                // the response carries no user and error is reported.
                override fun onSuccess(data: LoggedInUser?, message: String) {
                    Prefs.setUsername(username)
                    Prefs.setPassword(password)

                    if (data != null) {
                        Prefs.setCurrentUser(data)
                        retryLoginCallback.success()
                    } else {
                        retryLoginCallback.error()
                    }
                }

            })
        } else {
            retryLoginCallback.error()
        }
    }
}
