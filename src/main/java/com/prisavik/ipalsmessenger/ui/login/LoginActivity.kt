/*
 * Runs the sign-in screen: it tints the fields for the dark or light theme, wires the login,
 * forgot-password and register actions, then tries to sign in from stored credentials. A stored
 * user with session cookies goes straight to messages; otherwise a fast login runs and, on error,
 * a full login with the saved username and password. Every successful path ends in
 * successfulLogin. Prefs holds the shared state: login writes the credentials and current user
 * there, and clears the credentials on errors other than a connection error.
 */
package com.prisavik.ipalsmessenger.ui.login

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.base.BaseActivity
import com.prisavik.ipalsmessenger.ui.messages.MessagesActivity
import com.prisavik.ipalsmessenger.ui.register.RegisterActivity
import com.prisavik.ipalsmessenger.utils.ServiceUtils

class LoginActivity: BaseActivity() {
    override val layoutId: Int get() {
        return R.layout.activity_login
    }

    override fun onActivityReady() {
        slidr.lock()
        // Only the dark and light themes get colours here; any other theme value keeps the
        // layout's own colours for the fields and the fast-login overlay.
        if (theme == Theme.DARK.theme) {
            findViewById<TextInputEditText>(R.id.fieldUsername).setTextColor(
                ContextCompat.getColor(this, R.color.darkColorText))
            findViewById<TextInputEditText>(R.id.fieldPassword).setTextColor(
                ContextCompat.getColor(this, R.color.darkColorText))
            findViewById<FrameLayout>(R.id.fastLoginLayout).setBackgroundColor(
                ContextCompat.getColor(this, R.color.darkColorPrimary))
        } else if (theme == Theme.LIGHT.theme) {
            findViewById<TextInputEditText>(R.id.fieldUsername).setTextColor(
                ContextCompat.getColor(this, R.color.blueColorText))
            findViewById<TextInputEditText>(R.id.fieldPassword).setTextColor(
                ContextCompat.getColor(this, R.color.blueColorText))
            findViewById<FrameLayout>(R.id.fastLoginLayout).setBackgroundColor(
                ContextCompat.getColor(this, R.color.blueColorPrimary))
        }

        initLoginActivityWithListeners()
    }

    private fun initLoginActivityWithListeners() {
        // The fields are read only after validateFields passes, so an empty field never reaches
        // the request.
        findViewById<AppCompatButton>(R.id.buttonLogin).setOnClickListener {
            if (!validateFields()) return@setOnClickListener
            login(
                findViewById<TextInputEditText>(R.id.fieldUsername).text.toString(),
                findViewById<TextInputEditText>(R.id.fieldPassword).text.toString()
            )
        }

        // The keyboard's done action and a hardware Enter key both take the same
        // validate-then-login path as the button; keyEvent can be null for IME actions, hence the
        // safe call.
        findViewById<TextInputEditText>(R.id.fieldPassword).setOnEditorActionListener { _, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE || keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (!validateFields()) return@setOnEditorActionListener false
                login(
                    findViewById<TextInputEditText>(R.id.fieldUsername).text.toString(),
                    findViewById<TextInputEditText>(R.id.fieldPassword).text.toString()
                )
            }
            // Returning false leaves the event unconsumed, both after a login starts and when
            // validation fails.
            false
        }

        findViewById<AppCompatTextView>(R.id.buttonForgotYourPassword).setOnClickListener {
            // The dialog hands back the text the user entered; a negative answer does nothing.
            dialogUtils.showForgotPasswordDialog(object : DialogCallback<String> {
                override fun onDialogPositive(data: String) {
                    findViewById<TextView>(R.id.loadingText).text = "Please wait..."
                    showLoading()
                    // Both outcomes are reported in an info dialog; the loading view shown above
                    // is hidden only in onCompleted.
                    RequestHelper.forgotPassword(data, object : RequestCallback<Any?> {
                        override fun onError(message: String) {
                            dialogUtils.showInfoDialog("Error", message)
                        }

                        override fun onSuccess(data: Any?, message: String) {
                            dialogUtils.showInfoDialog("Success", message)
                        }

                        override fun onCompleted() {
                            hideLoading()
                        }
                    })
                }

                override fun onDialogNegative() {}
            })
        }

        // Register opens on top of this screen without finishing it, so Back returns here.
        findViewById<AppCompatTextView>(R.id.buttonRegister).setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
        }

        // Auto-login starts only when both a username and a password are stored, and the fields
        // are filled with them first.
        val savedUsername = Prefs.username()
        val savedPassword = Prefs.password()

        if (!savedUsername.isNullOrEmpty() && !savedPassword.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.fieldUsername).setText(savedUsername)
            findViewById<TextInputEditText>(R.id.fieldPassword).setText(savedPassword)

            // Without a stored current user, the fast login (then a full login) runs.
            val user = Prefs.currentUser()
            // A stored user counts as logged in only with at least one session cookie; then no
            // request is made.
            if (user != null && user.sessionBody.cookies.isNotEmpty()) {
                successfulLogin()
            } else {
                findViewById<FrameLayout>(R.id.fastLoginLayout).visibility = View.VISIBLE
                fastLogin()
            }
        }
    }

    /**
     * Checks the username before the password and stops at the first empty one, so with both empty
     * only the username field gets the error and focus; returns true when neither is empty.
     */
    private fun validateFields(): Boolean {
        val username = findViewById<TextInputEditText>(R.id.fieldUsername).text
        val password = findViewById<TextInputEditText>(R.id.fieldPassword).text

        if (username.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.fieldUsername).error = getString(R.string.cannot_be_empty)
            findViewById<TextInputEditText>(R.id.fieldUsername).requestFocus()
            return false
        } else if (password.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.fieldPassword).error = getString(R.string.cannot_be_empty)
            findViewById<TextInputEditText>(R.id.fieldPassword).requestFocus()
            return false
        }

        return true
    }

    /**
     * Reached only from the auto-login branch, after the saved username and password were checked
     * non-empty, which the !! reads in onError rely on. The fast-login overlay, not the loading
     * view, shows progress here.
     */
    private fun fastLogin() {
        compositeDisposable.add(RequestHelper.fastLogin(object : RequestCallback<LoggedInUser?> {
            // A failed fast login falls back to a full login with the saved credentials.
            override fun onError(message: String) {
                login(Prefs.username()!!, Prefs.password()!!)
                findViewById<FrameLayout>(R.id.fastLoginLayout).visibility = View.GONE
            }

            override fun onSuccess(data: LoggedInUser?, message: String) {
                // A success without user data is treated as a connection error and leaves the user
                // on this screen.
                if (data != null) {
                    Prefs.setCurrentUser(data)
                    successfulLogin()
                } else {
                    makeSnackbar(getString(R.string.connection_error))
                    findViewById<FrameLayout>(R.id.fastLoginLayout).visibility = View.GONE
                }
            }

            override fun onCompleted() {}
        }))
    }

    /**
     * Used by the button, the keyboard action and the fast-login fallback; like the fast login,
     * the request is added to compositeDisposable.
     */
    private fun login(username: String, password: String) {
        findViewById<TextView>(R.id.loadingText).text = "Logging in..."
        showLoading()
        compositeDisposable.add(RequestHelper.loginInterpalsDirectly(username, password, object : RequestCallback<LoggedInUser?> {
            override fun onError(message: String) {
                // Credentials are cleared for any error except the connection-error text, so a
                // network failure keeps them for the next auto-login while, for example, a
                // rejected password removes them.
                if (message != getString(R.string.connection_error)) {
                    Prefs.setUsername(null)
                    Prefs.setPassword(null)
                }

                makeSnackbar(message)
                findViewById<FrameLayout>(R.id.fastLoginLayout).visibility = View.GONE
            }

            override fun onSuccess(data: LoggedInUser?, message: String) {
                // The credentials are stored whenever the request succeeds, even when data is
                // null.
                Prefs.setUsername(username)
                Prefs.setPassword(password)

                if (data != null) {
                    Prefs.setCurrentUser(data)
                    successfulLogin()
                } else {
                    makeSnackbar(getString(R.string.connection_error))
                    findViewById<FrameLayout>(R.id.fastLoginLayout).visibility = View.GONE
                }
            }

            // Hides both the fast-login overlay and the loading view once the request reports
            // completion.
            override fun onCompleted() {
                findViewById<FrameLayout>(R.id.fastLoginLayout).visibility = View.GONE
                hideLoading()
            }
        }))
    }

    /**
     * Starts the websocket service only when new-message or profile-view notifications are on,
     * then replaces this screen with the messages screen; overridePendingTransition(0, 0) drops
     * the switch animation.
     */
    private fun successfulLogin() {
        if (Prefs.isNewMessageNotificationsEnabled()
            || Prefs.isProfileViewNotificationsEnabled()) {
            ServiceUtils.startWebSocketService(baseContext)
        }

        startActivity(Intent(this, MessagesActivity::class.java))
        finish()
        overridePendingTransition(0, 0)
    }
}
