/*
 * Shows one message thread: the first fetchChat call fills chatMessages, then builds the list, the
 * header and the listeners, and later fetches merge new messages into that same list before
 * notifyDataSetChanged redraws it. A websocket event naming this thread, or a resume after the
 * first load, pulls the newest page again, while scrolling near the top pulls older pages using
 * lastMsgId as the cursor. The loading flag starts true and blocks both paging and the resume
 * refresh until a fetch completes. When Firebase features are on, this user's typing state is
 * written to Firestore and the other user's document is watched to show "typing". A settings
 * dialog mutes, unmutes, sets or removes a per-sender notification tone kept in Prefs.
 */
package com.prisavik.ipalsmessenger.ui.chat

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.callback.ScrollableGestureListener
import com.prisavik.ipalsmessenger.callback.event.NotificationTypes
import com.prisavik.ipalsmessenger.callback.event.WebsocketEvent
import com.prisavik.ipalsmessenger.data.Config
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.ChatMessage
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.adapter.ChatAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView

import kotlinx.android.synthetic.main.activity_chat.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Implements AdapterItemListener so it can pass itself to ChatAdapter; the three click callbacks
 * below have empty bodies.
 */
class ChatActivity : BaseActivity(), AdapterItemListener {

    private val db = FirebaseFirestore.getInstance()

    override val layoutId = R.layout.activity_chat

    /**
     * Set from the launching intent in onActivityReady and replaced in onNewIntent; onResume and
     * every fetch read it.
     */
    private lateinit var threadId: String
    private lateinit var senderProfilePictureUrl: String
    private lateinit var senderUsername: String
    /**
     * Paging cursor sent to fetchChat for older messages; it is set only when a response carries
     * an id, so it can remain uninitialized.
     */
    private lateinit var lastMsgId: String
    private lateinit var linearLayoutManager: LinearLayoutManager

    private var dbListenerRegistration: ListenerRegistration? = null
    /**
     * Request code that lets onActivityResult recognise the result of the pre-O ringtone picker.
     */
    private val notificationToneRequestCode = 231

    /**
     * initRecyclerView hands this list to ChatAdapter, and the code here changes it in place and
     * then calls notifyDataSetChanged.
     */
    private var chatMessages = ArrayList<ChatMessage>()
    /**
     * Starts true so neither paging nor the onResume refresh can start before the first load's
     * onCompleted clears it.
     */
    private var loading = true

    /**
     * Fetches the newest page (null cursor) and appends each message the list does not already
     * contain, using equals through contains. For example, if the list holds A, B, C and the page
     * returns B, C, D, only D is added. Duplicates are skipped, but each check scans the whole
     * list.
     */
    private fun compareNewMessagesThenAdd() {
        compositeDisposable.add(
            RequestHelper.fetchChat(threadId, null, object : RequestCallback<ChatScreen> {
                override fun onCompleted() {

                }

                override fun onError(message: String) {

                }

                override fun onSuccess(data: ChatScreen?, message: String) {

                    if (data!!.messages != null && !data.messages!!.isEmpty()) {
                        for (m in data.messages!!) {
                            if (!chatMessages.contains(m)) {
                                chatMessages.add(m)
                            }
                        }
                    }

                    // The adapter stays null until initRecyclerView runs in the first load's
                    // onSuccess, so a refresh before then only fills the list.
                    if (recyclerViewChat.adapter != null) {
                        recyclerViewChat.adapter?.notifyDataSetChanged()
                    }

                    // Jumps to the last index so the newest message is visible after the merge.
                    if (chatMessages.size > 0) recyclerViewChat.scrollToPosition(chatMessages.size - 1)

                    if (data.lastOnline != null) lastOnline.text = data.lastOnline

                    // The paging cursor stays where paging back left it; this refresh only fills
                    // it when the first load gave none.
                    if (data.lastMsgId != null && !this@ChatActivity::lastMsgId.isInitialized) lastMsgId = data.lastMsgId!!
                }
            })
        )
    }

    /**
     * Reads three required extras (the !! throws if one is missing), shows the loader and fetches
     * the newest page. The list, the UI and the listeners are built only once data arrives. An
     * error closes the screen, and onCompleted reveals the send button and unblocks paging.
     */
    override fun onActivityReady() {
        threadId = intent.getStringExtra("thread_id")!!
        senderProfilePictureUrl = intent.getStringExtra("sender_profile_picture_url")!!
        senderUsername = intent.getStringExtra("sender_username")!!

        showLoading()

        compositeDisposable.add(
            RequestHelper.fetchChat(threadId, null, object : RequestCallback<ChatScreen> {
                override fun onCompleted() {
                    buttonSend.show()
                    hideLoading()
                    loading = false
                }

                override fun onError(message: String) {
                    finish()
                }

                override fun onSuccess(data: ChatScreen?, message: String) {
                    // Clears the list before filling it, so the first page replaces whatever the
                    // list held.
                    chatMessages.clear()
                    if (data!!.messages != null && !data.messages!!.isEmpty()) {
                        chatMessages.addAll(data.messages!!)
                    }

                    if (data.lastMsgId != null) {
                        lastMsgId = data.lastMsgId!!
                    }


                    // initRecyclerView assigns linearLayoutManager, which onScrollListener reads,
                    // before it attaches that listener.
                    initRecyclerView()
                    initUI(data)
                    initListeners()
                }
            })
        )
    }


    /**
     * Only a successful pick from the tone picker is handled: the chosen URI is stored unmuted for
     * this sender, and a null pick leaves Prefs unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == notificationToneRequestCode) {
            val uri = data!!.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            uri?.let { ringtoneUri ->
                Prefs.setCustomNotificationUriForUser(senderUsername, ringtoneUri.toString(), false)
            }
        }
    }


    override fun onDestroy() {
        // Detaches the Firestore typing listener so its callback stops touching this activity's
        // views.
        dbListenerRegistration?.remove()
        super.onDestroy()
    }

    /**
     * Reuses the running screen for the thread named in the new intent. It replaces the three
     * fields, marks the thread active and refetches. initRecyclerView and initUI are not run again
     * here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { intent ->
            threadId = intent.getStringExtra("thread_id")!!
            senderProfilePictureUrl = intent.getStringExtra("sender_profile_picture_url")!!
            senderUsername = intent.getStringExtra("sender_username")!!

            Prefs.setActiveThreadId(threadId)

            showLoading()

            compositeDisposable.add(
                RequestHelper.fetchChat(threadId, null, object : RequestCallback<ChatScreen> {
                    override fun onCompleted() {
                        buttonSend.show()
                        hideLoading()
                        loading = false
                    }

                    override fun onError(message: String) {
                        finish()
                    }

                    override fun onSuccess(data: ChatScreen?, message: String) {

                        Glide.with(this@ChatActivity).load(senderProfilePictureUrl.replace("https://https://", "https://").replace("https:https://", "https://").replace("https:https://", "https://")).into(profilePicture)
                        // The header is refreshed here because initUI, which normally sets it, is
                        // not called again.
                        username.text = senderUsername

                        if (data!!.lastOnline != null) lastOnline.text = data.lastOnline

                        if (data.lastMsgId != null) lastMsgId = data.lastMsgId!!

                        // Replaces the old thread's messages with the new thread's first page.
                        chatMessages.clear()
                        if (data.messages != null && !data.messages!!.isEmpty()) {
                            chatMessages.addAll(data.messages!!)
                        }

                        // Notifying and scrolling happen only when the adapter exists; otherwise
                        // the list is just filled.
                        if (recyclerViewChat.adapter != null) {
                            recyclerViewChat.adapter?.notifyDataSetChanged()

                            if (chatMessages.size > 0) recyclerViewChat.scrollToPosition(chatMessages.size - 1)
                        }
                    }

                })
            )
        }
    }

    /**
     * Stops websocket event delivery while hidden and clears the active thread id stored in Prefs.
     */
    override fun onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        Prefs.setActiveThreadId("")
        super.onPause()
    }

    /**
     * Registers for events, marks this thread active, and, once the first load has finished,
     * merges messages that arrived while the screen was paused.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        Prefs.setActiveThreadId(threadId)

        if (!loading) {
            compareNewMessagesThenAdd()
        }
    }

    /**
     * Delivered on the main thread, so the UI can be updated directly. Only THREAD_NEW_MESSAGE
     * events for the open thread trigger a refresh, and both data and thread_id must be non-null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebSocketEvent(event: WebsocketEvent) {
        if (event.type == NotificationTypes.THREAD_NEW_MESSAGE.name) {
            event.data!!.thread_id!!.let {
                if (it == threadId) {
                    compareNewMessagesThenAdd()
                }
            }
        }
    }


    private fun initAdView() {

        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Collapses the banner when no ad loads, so it takes no space.
                adView.visibility = View.GONE
            }

            override fun onAdOpened() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
            }
        }

        val adRequest = AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID") .build()
        adView.loadAd(adRequest)
    }


    /**
     * keyboardShowing is a local variable captured by the layout listener, so onKeyboardShow and
     * onKeyboardHidden fire only on a change of state, not on every layout pass.
     */
    private fun initListeners() {
        var keyboardShowing = false

        layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                layout.getWindowVisibleDisplayFrame(rect)
                val screenHeight = layout.rootView.height

                // The part of the root view not covered by the visible frame is taken as the
                // keyboard. With a 2000 px root and a 1200 px visible frame this gives 800, above
                // 500, so the keyboard counts as open; with 1900 visible it gives 100, so closed.
                val keypadHeight = screenHeight - (rect.bottom - rect.top)
                if (keypadHeight > 500) {
                    // keyboard is opened
                    if (!keyboardShowing) {
                        keyboardShowing = true
                        onKeyboardShow()
                    }
                } else {
                    // keyboard is closed
                    if (keyboardShowing) {
                        keyboardShowing = false
                        onKeyboardHidden()
                    }
                }
            }
        })

        buttonSend.setOnClickListener {
            // Disabled while the send request runs, which blocks double sends; onCompleted enables
            // it again.
            buttonSend.isEnabled = false

            compositeDisposable.add(
                RequestHelper.sendMessage(
                    threadId,
                    editorView.getContentText(),
                    object : RequestCallback<ChatScreen> {
                        override fun onCompleted() {
                            buttonSend.isEnabled = true

                        }

                        override fun onError(message: String) {
                            Toast.makeText(this@ChatActivity, message, Toast.LENGTH_SHORT).show()
                        }

                        override fun onSuccess(data: ChatScreen?, message: String) {

                            // Appends the messages the server returns for the send and scrolls to
                            // them. The editor is cleared only on success, so the text stays after
                            // an error.
                            chatMessages.addAll(data!!.messages!!)

                            recyclerViewChat.adapter?.notifyDataSetChanged()
                            recyclerViewChat.scrollToPosition(chatMessages.size - 1)


                            editorView.setContentText("")

                            if (data.lastOnline != null) lastOnline.text = data.lastOnline
                        }
                    }
                )
            )
        }

        chatSettings.setOnClickListener {

            // The dialog reports the chosen action as one of the strings handled in the when
            // below.
            dialogUtils.showCustomNotificationMenuForUserDialog(senderUsername, object : DialogCallback<String> {
                override fun onDialogPositive(data: String) {
                    when (data) {
                        "mute" -> {
                            // Muting keeps any stored tone URI and only sets the muted flag; with
                            // no entry it stores a null URI marked muted.
                            val ringtoneItem = Prefs.getCustomNotificationUriForUser(senderUsername)

                            if (ringtoneItem != null) {
                                Prefs.setCustomNotificationUriForUser(senderUsername, ringtoneItem.uri, true)

                            } else {

                                Prefs.setCustomNotificationUriForUser(senderUsername, null, true)
                            }
                        }

                        "unmute" -> {
                            // Unmute expects an entry to exist (!!) and clears the muted flag
                            // while keeping its URI.
                            val ringtoneItem = Prefs.getCustomNotificationUriForUser(senderUsername)!!

                            Prefs.setCustomNotificationUriForUser(senderUsername, ringtoneItem.uri, false)
                        }

                        "set_tone" -> {

                            // From Android O the sound belongs to a notification channel whose id
                            // is the sender's username. The channel starts with the global
                            // new-message tone, or the system default when none is set. Light,
                            // sound and vibration follow the global new-message preferences.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                var uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                                if (Prefs.newMessageNotificationToneUri() != null) {
                                    uri = Prefs.newMessageNotificationToneUri()
                                }

                                val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                                val notificationChannel =
                                    NotificationChannel(
                                        senderUsername,
                                        "Notifications for $senderUsername",
                                        NotificationManager.IMPORTANCE_HIGH
                                    )
                                notificationChannel.setShowBadge(true)

                                if (Prefs.isNewMessageNotificationLightEnabled()) {
                                    notificationChannel.enableLights(true)
                                    notificationChannel.lightColor = Color.CYAN
                                }

                                if (Prefs.isNewMessageNotificationSoundEnabled()) {
                                    notificationChannel.setSound(
                                        uri,
                                        AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
                                    )
                                }

                                if (Prefs.isNewMessageNotificationVibrationEnabled()) {
                                    // Pattern 0, 250, 100, 250 means no delay, vibrate 250 ms,
                                    // pause 100 ms, vibrate 250 ms.
                                    notificationChannel.vibrationPattern = longArrayOf(0, 250, 100, 250)
                                    notificationChannel.enableVibration(true)
                                }

                                // Creating a channel whose id already exists does not change its
                                // sound, which is why the user is sent to the channel's settings
                                // next.
                                notificationManager.createNotificationChannel(notificationChannel)

                                // Records the starting URI as this sender's tone; the system
                                // settings screen for that channel is then opened to change it.
                                Prefs.setCustomNotificationUriForUser(senderUsername, uri.toString(), false)



                                val intent = Intent().apply {
                                    action = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
                                    putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                                    putExtra(Settings.EXTRA_CHANNEL_ID, senderUsername)
                                }

                                startActivity(intent)
                            } else {

                                // Before O, the ringtone picker is launched, preselecting the
                                // stored custom tone if one exists; the pick returns through
                                // onActivityResult. Any exception, such as no picker being
                                // available, shows a toast.
                                try {
                                    val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.edit_notification_tone))
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false)

                                    if (Prefs.getCustomNotificationUriForUser(senderUsername) != null) {
                                        if (Prefs.getCustomNotificationUriForUser(senderUsername)!!.uri != null) {
                                            intent.putExtra(
                                                RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                                Uri.parse(Prefs.getCustomNotificationUriForUser(senderUsername)!!.uri)
                                            )
                                        }
                                    }

                                    startActivityForResult(intent, notificationToneRequestCode)
                                } catch (e: Exception) {
                                    Toast.makeText(this@ChatActivity, getString(R.string.not_supported), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }

                        "remove_tone" -> {
                            // Deletes this sender's custom tone entry, including its muted flag.
                            Prefs.removeCustomNotificationForUser(senderUsername)
                        }

                    }
                }

                override fun onDialogNegative() {

                }
            })
        }


        // Jumps to the newest message; it is shown only when the user is more than three items
        // from the end.
        fabScrollDown.setOnClickListener {
            recyclerViewChat.scrollToPosition(chatMessages.size - 1)
        }

        // The avatar and the username both open the sender's profile.
        profilePicture.setOnClickListener {
            startActivity(
                Intent(this, ProfileView::class.java).apply {
                    putExtra("username", senderUsername)
                }
            )
        }

        username.setOnClickListener {
            startActivity(
                Intent(this, ProfileView::class.java).apply {
                    putExtra("username", senderUsername)
                }
            )
        }
    }

    override fun onClick(pos: Int) {

    }

    override fun onLongClick(pos: Int) {

    }

    override fun onPictureClick(pos: Int) {

    }

    /**
     * Must run before any notifyDataSetChanged can have an effect, because the adapter is created
     * here over chatMessages.
     */
    private fun initRecyclerView() {
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewChat.layoutManager = linearLayoutManager
        recyclerViewChat.adapter = ChatAdapter(this, chatMessages, this)

        if (chatMessages.size > 0) recyclerViewChat.scrollToPosition(chatMessages.size - 1)

        recyclerViewChat.setOnScrollListener(onScrollListener)
    }

    /**
     * Shows the scroll-down button in place of send when the last visible item is more than three
     * from the end; with 50 messages, last visible 45 < 47 shows it. Scrolling upward (dy < 0)
     * with the first visible item at index 2 or less starts one older-page fetch, blocked by
     * loading until it completes.
     */
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int
        ) {
            if (linearLayoutManager.findLastVisibleItemPosition() < chatMessages.size - 3) {
                fabScrollDown.show()
                buttonSend.hide()
            } else {
                buttonSend.show()
                fabScrollDown.hide()
            }

            if (dy < 0) {
                val visibleItemPosition: Int = linearLayoutManager.findFirstVisibleItemPosition()
                if (!loading) {

                    if (visibleItemPosition <= 2) {
                        loading = true

                        compositeDisposable.add(
                            RequestHelper.fetchChat(threadId, lastMsgId, object : RequestCallback<ChatScreen> {
                                override fun onSuccess(data: ChatScreen?, message: String) {

                                    if (data!!.messages != null && !data.messages!!.isEmpty()) {
                                        // Older messages go in at index 0, ahead of the current
                                        // list, in the order the page returns them.
                                        chatMessages.addAll(0, data.messages!!)
                                        recyclerViewChat.adapter?.notifyDataSetChanged()
                                        // Keeps the reader near the old top: after inserting 20
                                        // items, the former first item sits at 20 and position 21
                                        // (its old index 1) is scrolled into view.
                                        recyclerViewChat.scrollToPosition(data.messages!!.size + 1)
                                        loading = false
                                    }

                                    // An empty page carries no id; the cursor then stays on the
                                    // oldest message shown.
                                    if (!data.lastMsgId.isNullOrEmpty()) lastMsgId = data.lastMsgId!!
                                }

                                override fun onError(message: String) {

                                }

                                // An empty page or an error clears loading too, so paging and the
                                // onResume refresh go on.
                                override fun onCompleted() {
                                    loading = false
                                }
                            })
                        )

                    }
                }
            }
        }
    }

    /**
     * Fills the header and sets up the editor, the typing indicator and ads. It returns early if
     * the profile view is missing, and any exception thrown inside closes the screen.
     */
    private fun initUI(chatScreen: ChatScreen) {

        try {
            if (profilePicture == null) {
                return
            }

            if (chatScreen.lastOnline != null) lastOnline.text = chatScreen.lastOnline
            username.text = senderUsername

            // The same doubled-prefix cleanup as in onNewIntent is applied to the avatar URL.
            Glide.with(this).load(senderProfilePictureUrl.replace("https://https://", "https://").replace("https:https://", "https://").replace("https:https://", "https://")).into(profilePicture)

            username.setTextColor(ContextCompat.getColor(this, R.color.darkColorText))

            // Locks slidr while a touch is down on the editor and unlocks it on release.
            editorView.init(null, object : ScrollableGestureListener {
                override fun onActionDown() {
                    slidr.lock()
                }

                override fun onActionUp() {
                    slidr.unlock()
                }
            })
            editorView.setTabsLayoutGone()

            // The typing feature runs only when Config allows Firebase. The default lastOnline
            // colour is saved so it can be restored when the other user stops typing.
            if (Config.canUseFirebaseRelatedMethods) {
                val lastOnlineTextDefaultColor = lastOnline.currentTextColor
                var typing = false

                // The Handler created here is the receiver of run and is used to debounce the
                // "stopped typing" write.
                Handler().run {
                    //Started typing
                    var previousLength = 0
                    editorView.addTextWatcher(object : TextWatcher {
                        override fun afterTextChanged(p0: Editable?) {

                            p0?.let {
                                val current = it.toString().length
                                // Only growth in text length counts as typing; deletions just
                                // update previousLength. The first growth writes typing=1 together
                                // with typing_to, and every growth pushes the stop write 1000 ms
                                // later. For example, keys at 0, 400 and 800 ms give one start
                                // write and a stop write at 1800 ms.
                                if (current > previousLength) {

                                    if (!typing) {
                                        typing = true

                                        // Document ids and typing_to use lower-cased usernames,
                                        // matching the listener's comparison below.
                                        db.collection("users").document(Prefs.currentUser()!!.username!!.toLowerCase())
                                            .set(hashMapOf("typing" to 1, "typing_to" to senderUsername.toLowerCase()), SetOptions.merge())
                                    }

                                    this@run.removeCallbacks(runnable)
                                    this@run.postDelayed(runnable, 1000)
                                }
                                previousLength = current
                            }
                        }

                        // A property of the watcher, so removeCallbacks and postDelayed always act
                        // on the same Runnable. typing resets only after the write completes, so
                        // no new start write happens until then.
                        private val runnable = Runnable {
                            db.collection("users").document(Prefs.currentUser()!!.username!!.toLowerCase())
                                .set(hashMapOf("typing" to 0), SetOptions.merge())
                                .addOnCompleteListener { typing = false }
                        }

                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        }
                    })

                    // Watches the sender's user document. "typing" is shown only when its typing
                    // field is 1 and typing_to equals this user's lower-cased name; otherwise the
                    // saved colour comes back with the lastOnline value from the first load, or
                    // empty text when it had none. Listener errors are ignored.
                    dbListenerRegistration = db.collection("users").document(senderUsername.toLowerCase())
                        .addSnapshotListener { documentSnapshot: DocumentSnapshot?, e: FirebaseFirestoreException? ->
                            if (e != null) {
                                return@addSnapshotListener
                            }

                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                Timber.e("changed")
                                // A missing typing field reads as 0, so the indicator stays off.
                                val typing = (documentSnapshot.getLong("typing") ?: 0).toInt()
                                // A missing typing_to turns into the text "null", which never
                                // matches a username.
                                val typingTo = documentSnapshot.get("typing_to").toString()

                                if (typing == 1 && typingTo == Prefs.currentUser()!!.username!!.toLowerCase()) {
                                    lastOnline.setTextColor(ContextCompat.getColor(this@ChatActivity, R.color.onlineColor))
                                    lastOnline.text = getString(R.string.typing)

                                } else {
                                    lastOnline.setTextColor(lastOnlineTextDefaultColor)
                                    if (chatScreen.lastOnline != null) lastOnline.text = chatScreen.lastOnline else lastOnline.text = ""


                                }
                            }
                        }
                }
            }

            // Ads load unless the ad-free purchase is recorded in Config, in which case the banner
            // is hidden.
            if (!Config.isAdFreePurchased) {
                initAdView()
            } else {
                adView.visibility = View.GONE
            }
            
        } catch (e: Exception) {
            finish()
        }
    }

    /**
     * Called only on a shown-to-hidden change detected by the layout listener.
     */
    private fun onKeyboardHidden() {
        editorView.hideEditButtons()
    }

    /**
     * Scrolls to the newest message on each change from hidden to shown, then shows the editor
     * buttons.
     */
    private fun onKeyboardShow() {
        if (chatMessages.size > 0) recyclerViewChat.scrollToPosition(chatMessages.size - 1)
        editorView.showEditButtons()
    }

}
