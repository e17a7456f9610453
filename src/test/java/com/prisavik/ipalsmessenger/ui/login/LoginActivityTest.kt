package com.prisavik.ipalsmessenger.ui.login

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.messages.MessagesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : AppTest() {

    @Test
    fun startShowsTheLoginForm() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fieldUsername).visibility)
        assertNotNull(activity.findViewById<View>(R.id.fieldPassword))
        assertNotNull(activity.findViewById<View>(R.id.buttonLogin))
    }

    @Test
    fun loginWithRightPasswordOpensMainScreen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextInputEditText>(R.id.fieldUsername).setText("anna")
        activity.findViewById<TextInputEditText>(R.id.fieldPassword).setText("anna123")
        activity.findViewById<AppCompatButton>(R.id.buttonLogin).performClick()
        waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == MessagesActivity::class.java.name }
        assertEquals("anna", Prefs.currentUser()!!.username)
    }
}
