/*
 * Lets the user change notification, theme and language preferences and stores each choice in
 * Prefs as soon as the user makes it. onActivityReady first colours the controls for the current
 * theme and fills them from Prefs, then attaches the listeners, so loading saved values does not
 * write them back. The two notification switches also start or stop the websocket service through
 * syncNotificationService. The tone buttons open the system ringtone picker, and onActivityResult
 * stores the picked tone. On Android O and later the per-notification options are hidden, and the
 * same buttons instead create a notification channel and open its system settings page.
 */
package com.prisavik.ipalsmessenger.ui.settings

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.service.InterpalsWebsocketService
import com.prisavik.ipalsmessenger.ui.base.BaseActivity
import com.prisavik.ipalsmessenger.ui.licenses.LicensesActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import com.prisavik.ipalsmessenger.utils.ServiceUtils

class SettingsActivity : BaseActivity() {
    /**
     * The view ids looked up in onActivityReady are expected to exist in this layout.
     */
    override val layoutId: Int
        get() = R.layout.activity_settings

    /**
     * The two request codes only need to differ from each other, because onActivityResult uses
     * them to tell which tone picker returned.
     */
    private val newMessageNotificationToneRequest = 231
    private val profileViewNotificationToneRequest = 230

    /**
     * The service runs while at least one notification kind is on. For example, with new messages
     * off and profile views on, it is started if it is not already running. It is stopped only
     * when both switches are off and it is running.
     */
    private fun syncNotificationService(){
        // Reads the switches rather than Prefs. This gives the same result because each switch
        // listener saves its pref before calling this method.
        val startService = findViewById<Switch>(R.id.switchNewMessageNotifications).isChecked || findViewById<Switch>(R.id.switchProfileViewNotifications).isChecked
        if(startService){
            if(!InterpalsWebsocketService.serviceIsRunning){
                ServiceUtils.startWebSocketService(baseContext)
            }
        }else{
            if(InterpalsWebsocketService.serviceIsRunning){
                ServiceUtils.stopWebSocketService(baseContext)
            }
        }
    }

    /**
     * The order of steps matters here: controls are given their saved state before any listener is
     * attached. Checking a radio button or switch fires its listener, so the reverse order would
     * rewrite Prefs and show the restart warning while the screen loads.
     */
    override fun onActivityReady() {

        // Make sure buttons have theme checked.
        if(theme == Theme.DARK.theme) {
            findViewById<RadioButton>(R.id.radioButtonThemeDark).isChecked = true

            // Some manual text theming
            findViewById<Switch>(R.id.switchNewMessageNotifications).setTextColor(ContextCompat.getColor(this, R.color.darkColorText))
            findViewById<Switch>(R.id.switchProfileViewNotifications).setTextColor(ContextCompat.getColor(this, R.color.darkColorText))
            findViewById<AppCompatTextView>(R.id.buttonProfileViewNotificationsText).setTextColor(ContextCompat.getColor(this, R.color.darkColorText))
            findViewById<AppCompatTextView>(R.id.buttonNewMessagesToneText).setTextColor(ContextCompat.getColor(this, R.color.darkColorText))
            findViewById<CheckBox>(R.id.checkboxLightNewMessageNotification ).setTextColor(ContextCompat.getColor(this, R.color.darkColorText))
            findViewById<CheckBox>(R.id.checkboxVibrationNewMessageNotification).setTextColor(ContextCompat.getColor(this, R.color.darkColorText))
            findViewById<CheckBox>(R.id.checkboxLightProfileViewNotification ).setTextColor(ContextCompat.getColor(this, R.color.darkColorText))
            findViewById<CheckBox>(R.id.checkboxVibrationProfileViewNotification ).setTextColor(ContextCompat.getColor(this, R.color.darkColorText))
        }else if(theme == Theme.LIGHT.theme) {
            findViewById<RadioButton>(R.id.radioButtonThemeLight).isChecked = true

            // Some manual text theming
            findViewById<Switch>(R.id.switchNewMessageNotifications).setTextColor(ContextCompat.getColor(this, R.color.blueColorText))
            findViewById<Switch>(R.id.switchProfileViewNotifications).setTextColor(ContextCompat.getColor(this, R.color.blueColorText))
            findViewById<AppCompatTextView>(R.id.buttonProfileViewNotificationsText).setTextColor(ContextCompat.getColor(this, R.color.blueColorText))
            findViewById<AppCompatTextView>(R.id.buttonNewMessagesToneText).setTextColor(ContextCompat.getColor(this, R.color.blueColorText))
            findViewById<CheckBox>(R.id.checkboxLightNewMessageNotification ).setTextColor(ContextCompat.getColor(this, R.color.blueColorText))
            findViewById<CheckBox>(R.id.checkboxVibrationNewMessageNotification).setTextColor(ContextCompat.getColor(this, R.color.blueColorText))
            findViewById<CheckBox>(R.id.checkboxLightProfileViewNotification ).setTextColor(ContextCompat.getColor(this, R.color.blueColorText))
            findViewById<CheckBox>(R.id.checkboxVibrationProfileViewNotification ).setTextColor(ContextCompat.getColor(this, R.color.blueColorText))
        }

        // Fills the switches and checkboxes from Prefs while no listener is attached yet.
        findViewById<Switch>(R.id.switchNewMessageNotifications).isChecked = Prefs.isNewMessageNotificationsEnabled()
        findViewById<Switch>(R.id.switchProfileViewNotifications).isChecked = Prefs.isProfileViewNotificationsEnabled()
        findViewById<CheckBox>(R.id.checkboxVibrationNewMessageNotification ).isChecked = Prefs.isNewMessageNotificationVibrationEnabled()
        findViewById<CheckBox>(R.id.checkboxLightNewMessageNotification ).isChecked = Prefs.isNewMessageNotificationLightEnabled()
        findViewById<CheckBox>(R.id.checkboxLightProfileViewNotification ).isChecked = Prefs.isProfileViewNotificationLightEnabled()
        findViewById<CheckBox>(R.id.checkboxVibrationProfileViewNotification ).isChecked = Prefs.isProfileViewNotificationVibrationEnabled()

        // The vibration and light checkboxes only save their flag. Before Android O the stored
        // value is not applied here, and on O and later it is read when the tone button builds its
        // channel.
        findViewById<CheckBox>(R.id.checkboxVibrationNewMessageNotification ).setOnCheckedChangeListener { _, b ->
            Prefs.setNewMessageNotificationVibrationEnabled(b)
        }

        findViewById<CheckBox>(R.id.checkboxLightNewMessageNotification ).setOnCheckedChangeListener { _, b ->
            Prefs.setNewMessageNotificationLightEnabled(b)
        }

        findViewById<CheckBox>(R.id.checkboxVibrationProfileViewNotification ).setOnCheckedChangeListener { _, b ->
            Prefs.setProfileViewNotificationVibrationEnabled(b)
        }

        findViewById<CheckBox>(R.id.checkboxLightProfileViewNotification ).setOnCheckedChangeListener { _, b ->
            Prefs.setProfileViewNotificationLightEnabled(b)
        }

        // When the user picks the other theme, the radio button being unchecked also fires its own
        // listener with checked false. The if skips that call, so only the newly chosen theme is
        // saved.
        findViewById<RadioButton>(R.id.radioButtonThemeLight).setOnCheckedChangeListener { _, checked ->
            if(checked){
                Prefs.setTheme(Theme.LIGHT.theme)

                // The new theme is only saved here, so the warning tells the user a restart is
                // needed.
                findViewById<TextView>(R.id.textRestartWarning).visibility = View.VISIBLE
            }
        }

        findViewById<RadioButton>(R.id.radioButtonThemeDark).setOnCheckedChangeListener { _, checked ->
            if(checked){
                Prefs.setTheme(Theme.DARK.theme)

                findViewById<TextView>(R.id.textRestartWarning).visibility = View.VISIBLE
            }
        }

        // Saves the flag before syncing, so the service decision sees the new switch state.
        findViewById<Switch>(R.id.switchNewMessageNotifications).setOnCheckedChangeListener { _, checked ->
            Prefs.setNewMessageNotificationsEnabled(checked)
            syncNotificationService()
        }

        // This picker handler is used only before Android O; from O on, a later block replaces it
        // with the channel handler.
        findViewById<LinearLayout>(R.id.buttonNewMessageNotificationTone).setOnClickListener {
            try{
                val ringtonePickerIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.edit_notification_tone))
                // Neither a silent entry nor a default entry is offered, so the user must choose a
                // specific tone.
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false)
                // Preselects the tone saved earlier; with none saved, the picker opens with
                // nothing preselected.
                if (Prefs.newMessageNotificationToneUri() != null) {
                    ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Prefs.newMessageNotificationToneUri())
                }
                startActivityForResult(ringtonePickerIntent, newMessageNotificationToneRequest)
            }catch (e: Exception){
                Toast.makeText(this, getString(R.string.not_supported), Toast.LENGTH_SHORT).show()
            }
        }

        // Same as the new-message switch: save first, then recompute whether the service should
        // run.
        findViewById<Switch>(R.id.switchProfileViewNotifications).setOnCheckedChangeListener { _, checked ->
            Prefs.setProfileViewNotificationsEnabled(checked)
            syncNotificationService()
        }

        // The profile-view counterpart of the picker above; it sends its own request code, so the
        // result goes to the profile-view tone.
        findViewById<LinearLayout>(R.id.buttonProfileViewNotificationTone).setOnClickListener {
            try{
                val ringtonePickerIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.edit_notification_tone))
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false)
                if (Prefs.profileViewNotificationToneUri() != null) {
                    ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Prefs.profileViewNotificationToneUri())
                }
                startActivityForResult(ringtonePickerIntent, profileViewNotificationToneRequest)
            }catch (e: Exception){
                Toast.makeText(this, getString(R.string.not_supported), Toast.LENGTH_SHORT).show()
            }
        }

        // Opens ProfileView with a fixed "username" extra, so the user can message that account.
        findViewById<AppCompatTextView>(R.id.btnSendMsgToDev).setOnClickListener {
            val intent = Intent(this, ProfileView::class.java)
            intent.putExtra("username", "ExampleSupportUser")
            startActivity(intent)
        }

        findViewById<AppCompatTextView>(R.id.btnLicenses).setOnClickListener {
            val intent = Intent(this, LicensesActivity::class.java)
            startActivity(intent)
        }

        // language_values holds the codes stored in Prefs, and languages holds the labels shown in
        // the spinner. Spinner positions index both arrays, so the two must have the same order
        // and length.
        val langValues = resources.getStringArray(R.array.language_values)
        // This is -1 when the stored language is not in language_values.
        val currentLangIndex = langValues.indexOf(Prefs.getLanguage())
        findViewById<AppCompatSpinner>(R.id.languageSpinner).adapter =
            ArrayAdapter(
                this,
                R.layout.item_language_selection,
                resources.getStringArray(R.array.languages)
            )
        // The listener is attached before setSelection below, so the first selection callback also
        // runs through it.
        findViewById<AppCompatSpinner>(R.id.languageSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    val selectLang = langValues[position]
                    Prefs.setLanguage(selectLang)
                    // Choosing the language that was active when the screen opened saves it again
                    // but shows no warning. For example, opening on index 2 and selecting index 2
                    // stays silent, while selecting index 0 shows the warning.
                    if(position != currentLangIndex){
                        findViewById<TextView>(R.id.textRestartWarning).visibility = View.VISIBLE
                    }
                }

                // With nothing selected, the first entry of language_values is stored.
                override fun onNothingSelected(p0: AdapterView<*>?) {
                    Prefs.setLanguage(langValues[0])
                }
            }
        // Because the selected position equals currentLangIndex, the callback this selection
        // triggers saves the current language without showing the restart warning.
        findViewById<AppCompatSpinner>(R.id.languageSpinner).setSelection(currentLangIndex)

        // Pre-oreo settings
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // From Android O on, light, vibration and tone are set per notification channel, so
            // the in-app checkboxes are hidden.
            findViewById<LinearLayout>(R.id.preOreoSettingsForNewMessages).visibility = View.GONE
            findViewById<LinearLayout>(R.id.preOreoSettingsForProfileViews).visibility = View.GONE

            findViewById<AppCompatTextView>(R.id.buttonNewMessagesToneText).text = getString(R.string.general_notif_settings)
            findViewById<AppCompatTextView>(R.id.buttonProfileViewNotificationsText).text = getString(R.string.prof_notif_settings)

            // Setting a new click listener replaces the ringtone picker handler set above, so on O
            // and later this button opens channel settings instead.
            findViewById<LinearLayout>(R.id.buttonNewMessageNotificationTone).setOnClickListener {
                // Uses the tone saved before, or the system default notification tone when none
                // was saved.
                val soundUri = if(Prefs.newMessageNotificationToneUri() != null) Prefs.newMessageNotificationToneUri() else RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION)
                val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The id "new_msg" must match EXTRA_CHANNEL_ID below, or the settings page will
                // not open this channel.
                val channel = NotificationChannel("new_msg", getString(R.string.general_notifications), NotificationManager.IMPORTANCE_HIGH)
                channel.setShowBadge(true)
                if(Prefs.isNewMessageNotificationLightEnabled()) {
                    channel.enableLights(true)
                    channel.lightColor = Color.CYAN
                }
                // With the sound pref off, setSound is not called, so the channel keeps the
                // default sound for a new channel.
                if(Prefs.isNewMessageNotificationSoundEnabled()){
                    val audioAttributes = AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    channel.setSound(soundUri, audioAttributes)
                }
                if(Prefs.isNewMessageNotificationVibrationEnabled()) {
                    // The pattern is in milliseconds: no delay, vibrate 250, pause 100, vibrate
                    // 250.
                    channel.vibrationPattern = arrayOf(0L, 250L, 100L, 250L).toLongArray()
                    channel.enableVibration(true)
                }
                // If a channel with this id already exists, Android keeps the user's sound, light
                // and vibration settings for it, so the values set above apply only when the
                // channel is first created.
                mNotificationManager.createNotificationChannel(channel)

                // Go to notifications settings.
                val intent = Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
                intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "new_msg")
                startActivity(intent)
            }

            findViewById<LinearLayout>(R.id.buttonProfileViewNotificationTone).setOnClickListener {
                val soundUri = if(Prefs.profileViewNotificationToneUri() != null) Prefs.profileViewNotificationToneUri() else RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION)
                val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The profile-view channel, built the same way under its own id with a green
                // light.
                val channel = NotificationChannel("profile_view", getString(R.string.profile_views), NotificationManager.IMPORTANCE_HIGH)
                channel.setShowBadge(true)
                if(Prefs.isProfileViewNotificationLightEnabled()) {
                    channel.enableLights(true)
                    channel.lightColor = Color.GREEN
                }
                if(Prefs.isProfileViewNotificationSoundEnabled()){
                    val audioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                    channel.setSound(soundUri, audioAttributes)
                }
                if(Prefs.isProfileViewNotificationVibrationEnabled()) {
                    // No vibration pattern is set here, so the channel vibrates with the system
                    // default pattern.
                    channel.enableVibration(true)
                }
                mNotificationManager.createNotificationChannel(channel)

                // Go to notifications settings.
                val intent = Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
                // Must match the "profile_view" id given to the channel above.
                intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "profile_view")
                startActivity(intent)
            }
        }
    }

    /**
     * Stores a picked tone only when the result is RESULT_OK and the request code matches one of
     * the two pickers. A cancelled picker leaves the saved tone as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == newMessageNotificationToneRequest) {
            // The code assumes a RESULT_OK reply from the picker carries an intent.
            val uri = data!!.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            // A missing picked URI keeps the old tone, because no silent entry is offered that
            // would stand for "no sound".
            if(uri != null) {
                Prefs.setNewMessageNotificationToneUri(uri)
            }
        }else if(resultCode == Activity.RESULT_OK && requestCode == profileViewNotificationToneRequest){
            // Same handling for the profile-view picker, keyed by its own request code.
            val uri = data!!.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            if(uri != null) {
                Prefs.setProfileViewNotificationToneUri(uri)
            }
        }
    }
}
