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

    private var messagesFragment: MessagesFragment? = null

    private val menuAddContact = Menu.FIRST
    private val menuMarkAllRead = Menu.FIRST + 1
    private val menuFilterAll = Menu.FIRST + 2
    private val menuFilterNew = Menu.FIRST + 3
    private val menuFilterOnline = Menu.FIRST + 4
    private val filterGroup = 1

    override fun onDrawerReady() {
        val fragment = MessagesFragment()
        messagesFragment = fragment
        replaceFragment(R.id.container, fragment)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, menuAddContact, 0, getString(R.string.add_contact))
        menu.add(Menu.NONE, menuMarkAllRead, 1, getString(R.string.mark_all_as_read))
        menu.add(filterGroup, menuFilterAll, 2, getString(R.string.filter_all)).isChecked = true
        menu.add(filterGroup, menuFilterNew, 3, getString(R.string.filter_new))
        menu.add(filterGroup, menuFilterOnline, 4, getString(R.string.filter_online))
        menu.setGroupCheckable(filterGroup, true, true)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The menu acts only once the thread list is shown.
        val fragment = messagesFragment
        if (fragment == null || fragment.view == null) return super.onOptionsItemSelected(item)

        when (item.itemId) {
            menuAddContact -> dialogUtils.showAddContactDialog(object : DialogCallback<String> {
                override fun onDialogPositive(callbackData: String) {
                    fragment.addContact(callbackData)
                }

                override fun onDialogNegative() {}
            })

            menuMarkAllRead -> dialogUtils.showYesCancelDialog(getString(R.string.mark_all_as_read_confirm), object : DialogCallback<Any?> {
                override fun onDialogPositive(callbackData: Any?) {
                    fragment.markAllMessagesAsRead()
                }

                override fun onDialogNegative() {}
            })

            menuFilterAll -> applyFilter(fragment, MessagesFragment.Filter.ALL, item)
            menuFilterNew -> applyFilter(fragment, MessagesFragment.Filter.NEW, item)
            menuFilterOnline -> applyFilter(fragment, MessagesFragment.Filter.ONLINE, item)

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun applyFilter(fragment: MessagesFragment, filter: MessagesFragment.Filter, item: MenuItem) {
        item.isChecked = true
        fragment.currentFilter = filter
        fragment.loadFirstMessages(true)
    }

    override fun onBackPressed() {
        // A username filter in place is cleared first; otherwise the drawer's Back handling runs.
        val fragment = messagesFragment
        if (fragment == null || fragment.view == null || !fragment.shouldClearFilter()) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebSocketEvent(event: WebsocketEvent) {
        when (event.type) {
            NotificationTypes.THREAD_NEW_MESSAGE.name, NotificationTypes.THREAD_SYNC_MESSAGE.name -> {
                val fragment = messagesFragment
                if (fragment != null && fragment.view != null) fragment.onNewMessageReceived()
            }

            // InterpalsWsListener has already stored the new counts.
            NotificationTypes.COUNTER_UPDATE.name, NotificationTypes.SYNC_TOTAL_COUNTER.name -> updateBadges()
        }
    }
}
