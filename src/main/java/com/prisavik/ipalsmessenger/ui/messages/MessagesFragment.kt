/*
 * Shows the signed-in user's message threads as a paged, filterable list, and opens chat or
 * profile screens from them. onFragmentReady wires the RecyclerView, adapter, swipe-to-refresh and
 * username field, then calls loadFirstMessages. That call replaces the list with the first page
 * from the view model. After that, scrolling near the end pages in more threads through
 * loadMoreMessages, using the page counter and the maxMsgId cursor. updateThreads refreshes
 * threads that are already shown, and filterUsers swaps in username search results. All paths
 * share messagesList, which the adapter displays, along with the page, loading and maxMsgId state.
 * onFragmentReady must run first, because llm and messagesAdapter are lateinit.
 */
package com.prisavik.ipalsmessenger.ui.messages

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.firestore.SetOptions
import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.callback.MessageThreadAdapterCallback
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.callback.RetryLoginCallback
import com.prisavik.ipalsmessenger.data.Config
import com.prisavik.ipalsmessenger.data.FirebaseUser
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.MessageThread
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.adapter.MessagesAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseFragment
import com.prisavik.ipalsmessenger.ui.chat.ChatActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import com.prisavik.ipalsmessenger.utils.UserUtils
import java.util.Locale
import javax.inject.Inject

class MessagesFragment : BaseFragment() {

    @Inject
    lateinit var viewModel: MessagesViewModel
    private lateinit var llm: LinearLayoutManager
    /**
     * One-based page number for loadMoreMessages; loadFirstMessages resets it to 1, and the scroll
     * listener increments it before each further request.
     */
    private var page = 1
    /**
     * Starts true, so scroll paging and the onResume refresh stay off until the first load's
     * onCompleted sets it false. A non-empty extra page also clears it; an empty page, an error or
     * a filter search leaves it true.
     */
    private var loading = true
    private lateinit var messagesAdapter: MessagesAdapter
    /**
     * Cursor sent with each extra page. While it is empty, loadMoreMessages loads the first page
     * instead. Responses replace it only when they carry a value.
     */
    var maxMsgId: String = ""
    /**
     * The same list instance is handed to MessagesAdapter, so every change here must be followed
     * by notifyDataSetChanged to reach the screen.
     */
    private val messagesList = ArrayList<MessageThread>()
    var messagesActivity: MessagesActivity? = null
    /**
     * Its value string goes with the first-page and load-more requests; onFragmentReady resets it
     * to ALL.
     */
    var currentFilter: Filter = Filter.ALL

    override fun layoutId(): Int = R.layout.fragment_messages

    /**
     * Injection runs when the fragment is constructed, so viewModel is set before any lifecycle
     * callback uses it.
     */
    init {
        App.appInstance.appComponent.inject(this)
    }

    private val messagesListener: MessageThreadAdapterCallback =
        object : MessageThreadAdapterCallback {
            // Opens the chat for the thread. The thread id must be non-null and at least six
            // characters long, because its first six characters become the notification id.
            override fun onClick(data: MessageThread) {
                val intent = Intent(activity, ChatActivity::class.java)
                intent.putExtra("thread_id", data.id)
                intent.putExtra("notification_id", data.id!!.substring(0, 6))
                intent.putExtra("sender_profile_picture_url", data.userInfo!!.picture)
                intent.putExtra("sender_username", data.userInfo!!.username)
                activity!!.startActivity(intent)
            }

            // Choice 0 opens the profile, 1 calls deleteOrBlockThread with action 0, and 2 calls
            // it with action 1. Neither request edits messagesList, so the thread stays visible
            // until the next reload. Returning true consumes the long press.
            override fun onLongClick(data: MessageThread): Boolean {
                val userInfo = data.userInfo!!
                messagesActivity?.dialogUtils?.showViewProfileAndDeleteOrBlockThreadDialog(
                    userInfo.username!!,
                    object : DialogCallback<Int> {
                        override fun onDialogPositive(callbackData: Int) {
                            when (callbackData) {
                                0 -> {
                                    //view profile
                                    val intent = Intent(activity!!, ProfileView::class.java)
                                    intent.putExtra("username", userInfo.username)
                                    startActivity(intent)
                                }

                                1 -> {
                                    //delete
                                    disposables().add(RequestHelper.deleteOrBlockThread(
                                            threadId = data.id,
                                            action = 0,
                                            callback = object : RequestCallback<Any> {
                                                override fun onSuccess(
                                                    data: Any?,
                                                    message: String
                                                ) {
                                                    messagesActivity?.makeSnackbar(message)
                                                }

                                                override fun onError(message: String) {
                                                    messagesActivity?.makeSnackbar(message)
                                                }

                                                override fun onCompleted() {
                                                }
                                            }
                                        )
                                    )
                                }

                                2 -> {
                                    disposables().add(RequestHelper.deleteOrBlockThread(
                                            threadId = data.id,
                                            action = 1,
                                            callback = object : RequestCallback<Any> {
                                                override fun onSuccess(
                                                    data: Any?,
                                                    message: String
                                                ) {
                                                    messagesActivity?.makeSnackbar(message)
                                                }

                                                override fun onError(message: String) {
                                                    messagesActivity?.makeSnackbar(message)
                                                }

                                                override fun onCompleted() {
                                                }
                                            }
                                        )
                                    )
                                }
                            }
                        }

                        override fun onDialogNegative() {
                        }
                    }
                )

                return true
            }

            // Tapping the avatar opens the profile directly, skipping the long-press dialog.
            override fun onPictureClick(data: MessageThread) {
                val userInfo = data.userInfo!!
                val intent = Intent(activity!!, ProfileView::class.java)
                intent.putExtra("username", userInfo.username)
                startActivity(intent)
            }
        }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only downward scrolls can trigger paging. With 20 threads loaded, the next page is
            // requested once the last visible position reaches 13, which is within six items of
            // the end.
            if (dy > 0) {
                val lastVisibleItemPosition = llm.findLastVisibleItemPosition()
                if (loading.not() && lastVisibleItemPosition >= messagesList.size - 1 - 6) {
                    // Set before the request so that the scroll events that follow don't start
                    // duplicate loads for the same page.
                    loading = true
                    page++
                    loadMoreMessages(false)
                }
            }
        }
    }

    /**
     * Order matters here. llm must exist before the scroll listener can read it, and the adapter
     * must be built before loadFirstMessages, whose callback notifies it.
     */
    override fun onFragmentReady() {
        currentFilter = Filter.ALL
        page = 1
        messagesActivity = this.activity as MessagesActivity
        llm = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages).layoutManager = llm

        // The divider follows the layout manager's orientation, so it draws between rows of the
        // vertical list.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages).addItemDecoration(
            DividerItemDecoration(
                requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages).context,
                llm.orientation
            )
        )

        messagesAdapter = MessagesAdapter(activity!!, messagesList, messagesListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages)
            .setOnScrollListener(onScrollListener)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshMessages)
            .setOnRefreshListener {
                loadFirstMessages(withLoadingAnimation = false)
            }

        // The Done or Search actions, or an Enter key event, run the username filter. The listener
        // returns true for every action, so the keyboard never handles the action itself.
        requireView().findViewById<AppCompatEditText>(R.id.editTextUsernameFilter)
            .setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    filterUsers()
                }

                true
            }

        loadFirstMessages(withLoadingAnimation = true)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages).adapter =
            messagesAdapter

        // Writes the user's document, keyed by the lowercased username, with premium 0 and an
        // empty token. SetOptions.merge overwrites only these fields and leaves the document's
        // other fields alone.
        if (Config.canUseFirebaseRelatedMethods) {
            messagesActivity!!.db.collection("users")
                .document(Prefs.currentUser()!!.username!!.lowercase(Locale.getDefault()))
                .set(
                    FirebaseUser(
                        uid = Prefs.currentUser()!!.uid,
                        premium = 0,
                        token = ""
                    ),
                    SetOptions.merge()
                )
        }
    }

    /**
     * Shows a notice, then refreshes the threads already listed and scrolls back to the top.
     */
    fun onNewMessageReceived() {
        messagesActivity?.showTemporaryErrorMessage("New Message(s)")
        updateThreads(scrollToFirstPosition = true)
    }

    /**
     * Clears the filter text, resets the page to 1 and marks a load in progress, then asks the
     * view model for a fresh first page with pagination reset. It does nothing when the filter
     * field isn't in the view.
     */
    fun loadFirstMessages(withLoadingAnimation: Boolean) {
        messagesActivity?.hideErrorMessage()
        //Since we start a new filter operation, in case we previously filtered, we want to remove the filtering and show all chats
        if (requireView().findViewById<AppCompatEditText?>(R.id.editTextUsernameFilter) != null) {
            requireView().findViewById<AppCompatEditText>(R.id.editTextUsernameFilter).setText("")
            page = 1
            loading = true
            if (withLoadingAnimation) {
                messagesActivity?.showLoading()
            }
            val liveDataCallback = object : RequestCallback<MessagesPage> {
                override fun onSuccess(data: MessagesPage?, message: String) {
                    // Replaces the whole list with the page, sorted by ascending index; a null
                    // message list leaves it empty.
                    messagesList.clear()
                    messagesList.addAll(data?.messages?.sortedBy { item -> item.index }
                        ?: arrayListOf())
                    messagesAdapter.notifyDataSetChanged()
                    // maxMsgId moves only on a non-empty page. The filter field is shown only when
                    // there are threads to filter.
                    if (data != null && data.messages.isNullOrEmpty().not()) {
                        maxMsgId = data.maxMsgId ?: maxMsgId
                        requireView().findViewById<EditText?>(R.id.editTextUsernameFilter)?.visibility =
                            View.VISIBLE
                        messagesActivity?.hideNoData()
                    } else {
                        requireView().findViewById<EditText?>(R.id.editTextUsernameFilter)?.visibility =
                            View.GONE
                        messagesActivity?.showNoData()
                    }
                }

                override fun onError(message: String) {
                    // Only "302" gets handling here: it retries the login and reloads on success,
                    // or logs out on failure. Any other error leaves the list as it was, and
                    // onCompleted still resets the UI.
                    if (message == "302") {
                        UserUtils.retryLogin(object : RetryLoginCallback {
                            override fun success() {
                                loadFirstMessages(withLoadingAnimation = false)
                            }

                            override fun error() {
                                UserUtils.logout(activity = messagesActivity!!)
                                messagesActivity?.showErrorMessage(errorText = message)
                            }
                        })
                    }
                }

                // Stops the swipe spinner and clears loading, which re-enables scroll paging.
                override fun onCompleted() {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshMessages)?.isRefreshing =
                        false
                    messagesActivity?.hideLoading()
                    loading = false
                }
            }
            viewModel.initLiveData(
                resetPagination = true,
                filter = currentFilter.value,
                callback = liveDataCallback
            )
        }
    }

    /**
     * scrollToFirstPosition is passed as initLiveData's first argument, the slot loadFirstMessages
     * fills with resetPagination. Fetched threads only replace equal entries that are already
     * listed; new threads are not added, and the order stays the same.
     */
    private fun updateThreads(scrollToFirstPosition: Boolean = false) {
        viewModel.initLiveData(
            scrollToFirstPosition,
            filter = currentFilter.value,
            object : RequestCallback<MessagesPage> {
                override fun onCompleted() {
                }

                override fun onSuccess(data: MessagesPage?, message: String) {
                    data?.messages?.forEach { newThread ->
                        val threadIndex =
                            messagesList.indexOfFirst { it == newThread }
                        if (threadIndex >= 0) {
                            //This thread already exists on the current list
                            //And it contains either new message or new messages count
                            //Replace existing with new thread
                            if (messagesList[threadIndex].message != newThread.message || messagesList[threadIndex].newCount != newThread.newCount) {
                                messagesList[threadIndex] = newThread
                            }
                        }
                    }
                    messagesAdapter.notifyDataSetChanged()
                    if (scrollToFirstPosition) {
                        // The scroll is posted 100 ms later on the root layout, after the adapter
                        // refresh has been queued.
                        requireView().findViewById<FrameLayout>(R.id.layout).postDelayed({
                            requireView().findViewById<RecyclerView>(R.id.recyclerViewMessages)
                                .scrollToPosition(0)
                        }, 100)
                    }
                }

                // Refresh errors are ignored, and the current list stays on screen.
                override fun onError(message: String) {
                }
            })
    }

    /**
     * Appends the next page to messagesList. The caller must already have advanced page, as the
     * scroll listener does.
     */
    fun loadMoreMessages(withLoadingAnimation: Boolean) {
        messagesActivity?.hideErrorMessage()
        if (withLoadingAnimation) {
            messagesActivity?.showLoading()
        }
        // With no cursor yet there is no page to continue from, so the first page is loaded
        // instead.
        if (maxMsgId.isEmpty()) {
            loadFirstMessages(withLoadingAnimation = false)
            return
        }
        disposables().add(RequestHelper.loadMoreMessages(
                page,
                currentFilter.value,
                maxMsgId,
                object : RequestCallback<MessagesPage> {
                    override fun onSuccess(
                        data: MessagesPage?,
                        message: String
                    ) {
                        // Expects a non-null page with a non-null message list on success.
                        val loadedData: List<MessageThread> = data!!.messages!!
                        // An empty page leaves loading true, so the scroll listener requests no
                        // more pages until a first-page reload.
                        if (loadedData.isNotEmpty()) {
                            messagesList.addAll(loadedData)
                            maxMsgId = data.maxMsgId ?: maxMsgId
                            loading = false
                            messagesAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onError(message: String) {
                        // The no-messages string counts as the end of the list and only gets a
                        // snackbar; other messages go to the error view.
                        if (message == getString(R.string.no_messages)) {
                            messagesActivity?.makeSnackbar(message)
                        } else {
                            messagesActivity?.showErrorMessage(message)
                        }
                    }

                    override fun onCompleted() {
                        messagesActivity?.hideLoading()
                    }
                }))
    }

    /**
     * On success it reloads the first page, so the new-message counts refresh from the server.
     */
    fun markAllMessagesAsRead() {
        disposables().add(RequestHelper.markAllMessagesAsRead(object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                messagesActivity?.makeSnackbar(message)
                loadFirstMessages(withLoadingAnimation = false)
            }

            override fun onError(message: String) {
                messagesActivity?.makeSnackbar(message)
            }

            override fun onCompleted() {
            }
        }))

    }

    /**
     * Opens the chat for the thread the server returns, with the same extras as a tap on a list
     * row.
     */
    fun addContact(username: String) {
        disposables().add(
            RequestHelper.addContact(username,
                object : RequestCallback<MessageThread> {
                    override fun onSuccess(
                        data: MessageThread?,
                        message: String
                    ) {
                        val intent = Intent(activity, ChatActivity::class.java)
                        intent.putExtra("thread_id", data!!.id)
                        intent.putExtra("notification_id", data.id!!.substring(0, 6))
                        intent.putExtra(
                            "sender_profile_picture_url",
                            data.userInfo!!.picture
                        )
                        intent.putExtra("sender_username", data.userInfo!!.username)
                        activity!!.startActivity(intent)
                    }

                    override fun onError(message: String) {
                        messagesActivity?.makeSnackbar(message)
                    }

                    override fun onCompleted() {
                    }
                })
        )
    }

    private fun filterUsers() {
        val username =
            requireView().findViewById<AppCompatEditText>(R.id.editTextUsernameFilter).text.toString()
        // Submitting an empty field restores the unfiltered first page.
        if (username.isEmpty()) {
            loadFirstMessages(false)
        } else {
            // Filtered threads are not paged; clearing the filter reloads the first page.
            loading = true
            disposables().add(RequestHelper.filterUsers(username,
                object : RequestCallback<MessagesPage> {
                    override fun onSuccess(
                        data: MessagesPage?,
                        message: String
                    ) {
                        // When nothing matches, the previous threads stay in the list while the
                        // no-data state is shown.
                        if (data == null || data.messages.isNullOrEmpty()) {
                            messagesActivity?.showNoData()
                            messagesAdapter.notifyDataSetChanged()
                        } else {
                            messagesActivity?.hideNoData()
                            messagesList.clear()
                            messagesList.addAll(data.messages!!)
                            //Update the max msg id
                            maxMsgId = data.maxMsgId.takeUnless { it.isNullOrEmpty() }
                                ?: maxMsgId
                            messagesAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onError(message: String) {
                        messagesActivity?.makeSnackbar(message)
                    }

                    override fun onCompleted() {
                    }
                })
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Skips the refresh while loading is set, which covers the first load, a finished page run
        // and an active filter.
        if (this.loading) return
        updateThreads()
    }

    /**
     * When the filter field holds text, this reloads the unfiltered first page, which also clears
     * the text, and returns true. Otherwise it does nothing and returns false.
     */
    fun shouldClearFilter(): Boolean {
        var wasNewFilterRequested = false
        if (requireView().findViewById<AppCompatEditText?>(R.id.editTextUsernameFilter) != null && requireView().findViewById<AppCompatEditText>(
                R.id.editTextUsernameFilter
            ).text.toString().isNotEmpty()
        ) {
            wasNewFilterRequested = true
        }
        if (wasNewFilterRequested) {
            loadFirstMessages(withLoadingAnimation = false)
        }
        return wasNewFilterRequested
    }

    /**
     * Each value is the string sent with thread requests to select which threads to return.
     */
    enum class Filter(val value: String) {
        ALL("all"), NEW("new"), ONLINE("online")
    }
}
