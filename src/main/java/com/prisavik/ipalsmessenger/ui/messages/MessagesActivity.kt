/*
 * onDrawerReady creates the MessagesFragment, keeps a reference to it and places it in the
 * container. The menu, Back and websocket handlers then act on that fragment, but only once its
 * view exists. EventBus registration follows onResume and onPause, so events only refresh the list
 * while the activity is in the foreground.
 */
package com.prisavik.ipalsmessenger.ui.messages

import android.view.Menu
import android.view.MenuItem

import com.google.firebase.firestore.FirebaseFirestore
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.callback.event.NotificationTypes
import com.prisavik.ipalsmessenger.callback.event.WebsocketEvent
import com.prisavik.ipalsmessenger.ui.DrawerActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Main screen: the drawer with the thread list (MessagesFragment) in its container, an options
 * menu (add contact, mark all as read, thread filters) and live refreshes from the websocket
 * events while it is in the foreground.
 */
class MessagesActivity : DrawerActivity() {

    /**
     * Used by MessagesFragment to write the user's document.
     */
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Null until onDrawerReady runs.
     */
    private var messagesFragment: MessagesFragment? = null

    override fun onDrawerReady() {
        val fragment = MessagesFragment()
        messagesFragment = fragment
        replaceFragment(R.id.container, fragment)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_messages, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The menu acts only once the thread list is shown.
        val fragment = messagesFragment
        // Before the fragment's view exists, all items go to the default handling.
        if (fragment == null || fragment.view == null) return super.onOptionsItemSelected(item)

        when (item.itemId) {
            R.id.menuBtnAddContact -> dialogUtils.showAddContactDialog(object : DialogCallback<String> {
                override fun onDialogPositive(callbackData: String) {
                    fragment.addContact(callbackData)
                }

                override fun onDialogNegative() {}
            })

            R.id.menuBtnMarkAllRead -> dialogUtils.showYesCancelDialog(getString(R.string.mark_all_as_read_confirm), object : DialogCallback<Any?> {
                override fun onDialogPositive(callbackData: Any?) {
                    fragment.markAllMessagesAsRead()
                }

                override fun onDialogNegative() {}
            })

            R.id.menuBtnFilterAll -> applyFilter(fragment, MessagesFragment.Filter.ALL, item)
            R.id.menuBtnFilterNew -> applyFilter(fragment, MessagesFragment.Filter.NEW, item)
            R.id.menuBtnFilterOnline -> applyFilter(fragment, MessagesFragment.Filter.ONLINE, item)

            else -> return super.onOptionsItemSelected(item)
        }
        // true marks the item as handled, so it is not passed on.
        return true
    }

    /**
     * Checks the item, stores the filter on the fragment and reloads the list from its first page.
     */
    private fun applyFilter(fragment: MessagesFragment, filter: MessagesFragment.Filter, item: MenuItem) {
        item.isChecked = true
        fragment.currentFilter = filter
        fragment.loadFirstMessages(true)
    }

    override fun onBackPressed() {
        // A username filter in place is cleared first; otherwise the drawer's Back handling runs.
        val fragment = messagesFragment
        // When shouldClearFilter returns true, Back is consumed; otherwise it falls through to the
        // drawer's handling.
        if (fragment == null || fragment.view == null || !fragment.shouldClearFilter()) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // EventBus throws if a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        // Unregistered on pause, so no refresh is attempted while the activity is in the
        // background.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebSocketEvent(event: WebsocketEvent) {
        when (event.type) {
            // Both new and synced messages reload the thread list.
            NotificationTypes.THREAD_NEW_MESSAGE.name, NotificationTypes.THREAD_SYNC_MESSAGE.name -> {
                val fragment = messagesFragment
                if (fragment != null && fragment.view != null) fragment.onNewMessageReceived()
            }

            // InterpalsWsListener has already stored the new counts.
            NotificationTypes.COUNTER_UPDATE.name, NotificationTypes.SYNC_TOTAL_COUNTER.name -> updateBadges()
        }
    }
}
