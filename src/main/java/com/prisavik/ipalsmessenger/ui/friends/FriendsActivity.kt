/*
 * Lists friends in a RecyclerView backed by one shared ArrayList, loads them through the view
 * model with a request callback, and lets the user filter by username, accept or ignore requests,
 * open a chat or profile, or remove a friend. The adapter is built on the same friends list the
 * activity mutates, so every change to it is followed by notifyDataSetChanged. onActivityReady
 * must run before the click callbacks, since it creates the adapter, wires swipe-to-refresh,
 * starts the first load and observes the view model's LiveData. Each network call's disposable
 * goes into compositeDisposable.
 */
package com.prisavik.ipalsmessenger.ui.friends

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.callback.FriendAdapterItemListener
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.Friend
import com.prisavik.ipalsmessenger.ui.adapter.FriendsAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseActivity
import com.prisavik.ipalsmessenger.ui.chat.ChatActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import javax.inject.Inject

class FriendsActivity : BaseActivity(), FriendAdapterItemListener {

    /**
     * Injection happens at construction, so viewModel is set before onActivityReady calls
     * loadFriends.
     */
    init {
        App.appInstance.appComponent.inject(this)
    }

    @Inject
    lateinit var viewModel: FriendsViewModel

    private lateinit var friendsAdapter: FriendsAdapter

    /**
     * The adapter holds this list by reference. Click positions index into it in whatever order it
     * currently has, grouped or filtered.
     */
    val friends = ArrayList<Friend>()

    /**
     * A non-null emission replaces the list contents. A null one leaves them but still refreshes
     * the view.
     */
    private val friendsObserver = object : Observer<List<Friend>> {
        override fun onChanged(t: List<Friend>?) {
            if (t != null) {
                friends.clear()
                friends.addAll(t)
            }

            findViewById<RecyclerView>(R.id.recyclerViewFriends).adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Passing false skips the loading overlay. Swipe-to-refresh shows its own spinner, and accept
     * or ignore has already shown the overlay before it reloads.
     */
    private fun loadFriends(withAnim: Boolean) {
        hideErrorMessage()
        if (withAnim)
            showLoading()
        viewModel.initLiveData(object : RequestCallback<List<Friend>> {
            // This clears both indicators, whichever one was shown for this load.
            override fun onCompleted() {
                hideLoading()
                findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshFriends).isRefreshing = false
            }

            override fun onError(message: String) {
                showErrorMessage(message)
            }

            override fun onSuccess(data: List<Friend>?, message: String) {
                // Null or empty data takes the else branch: the filter box is hidden and the
                // no-data state is shown.
                if (data != null && data.isNotEmpty()) {
                    hideNoData()
                    friends.clear()
                    // Pending requests first, then online friends, then everyone else
                    friends.addAll(data.filter { it.request != null && it.request!! })
                    // The three filters split the data with no overlap: request true goes first,
                    // request not true with online true goes second, and the rest go third. For
                    // example, request=null with online=null falls only into the third group, so
                    // no entry is duplicated or dropped.
                    friends.addAll(data.filter { it.userInfo.online == true && (it.request == null || !it.request!!) })
                    friends.addAll(data.filter { (it.userInfo.online == null || !it.userInfo.online!!) && (it.request == null || !it.request!!) })
                    // This snapshot of the grouped order is needed because filtering clears
                    // friends. An empty filter copies it back.
                    val sorted = ArrayList(friends)
                    findViewById<RecyclerView>(R.id.recyclerViewFriends).adapter?.notifyDataSetChanged()
                    findViewById<AppCompatEditText>(R.id.editTextUsernameFilter).addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {

                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // An empty filter restores the sorted list: requests, online, the rest.
                            when (s!!.toString()) {
                                "" -> {
                                    hideNoData()
                                    friends.clear()
                                    friends.addAll(sorted)
                                    findViewById<RecyclerView>(R.id.recyclerViewFriends).adapter?.notifyDataSetChanged()
                                }
                                else -> {
                                    val newText = s.toString()
                                    friends.clear()
                                    // The match runs against the full loaded data, so results keep
                                    // the order the data arrived in, not the grouped order.
                                    // contains is case-sensitive, so "an" matches "Jane" but not
                                    // "ANNA".
                                    friends.addAll(data.filter { it.userInfo.username!!.contains(newText) })
                                    findViewById<RecyclerView>(R.id.recyclerViewFriends).adapter?.notifyDataSetChanged()
                                    // An empty match result shows the no-data state, and any match
                                    // hides it again.
                                    if (friends.size == 0) {
                                        showNoData()
                                    } else {
                                        hideNoData()
                                    }
                                }
                            }
                        }
                    })
                    // The filter box is shown only once there is data to filter.
                    findViewById<AppCompatEditText>(R.id.editTextUsernameFilter).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatEditText>(R.id.editTextUsernameFilter).visibility = View.GONE
                    showNoData()
                }
            }
        })
    }

    override fun onAcceptFriendRequestClick(pos: Int) {
        showLoading()
        // pos indexes the list as currently shown, so under an active filter it refers to the
        // filtered entry.
        val uid = friends[pos].userInfo.uid!!
        compositeDisposable.add(RequestHelper.acceptFriendRequest(uid, object : RequestCallback<Any> {
            override fun onCompleted() {
                hideLoading()
            }

            override fun onError(message: String) {
                makeSnackbar(message)
            }

            override fun onSuccess(data: Any?, message: String) {
                // After a successful accept, the list is reloaded so the entry moves out of the
                // requests group.
                loadFriends(false)
                makeSnackbar(message)
            }
        }))
    }

    override fun onActivityReady() {
        val layoutManager = LinearLayoutManager(this)
        friendsAdapter = FriendsAdapter(this, friends, this)
        findViewById<RecyclerView>(R.id.recyclerViewFriends).layoutManager = layoutManager
        // The divider follows the layout manager's orientation, which is vertical by default.
        findViewById<RecyclerView>(R.id.recyclerViewFriends).addItemDecoration(DividerItemDecoration(findViewById<RecyclerView>(R.id.recyclerViewFriends).context, layoutManager.orientation))
        findViewById<RecyclerView>(R.id.recyclerViewFriends).adapter = friendsAdapter
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshFriends).setOnRefreshListener {
            loadFriends(false)
        }
        loadFriends(true)
        // Observation begins after the first load has started. onDestroy removes this observer.
        viewModel.friends.observe(this, friendsObserver)
    }

    override fun onClick(pos: Int) {
        val friend = friends[pos]
        val uid = friend.userInfo.uid!!
        // The chat request returns a thread id, which is then used to open ChatActivity.
        compositeDisposable.add(RequestHelper.chat(uid, object : RequestCallback<String> {
            override fun onCompleted() {

            }

            override fun onError(message: String) {
                makeSnackbar(message)
            }

            override fun onSuccess(data: String?, message: String) {
                val intent = Intent(this@FriendsActivity, ChatActivity::class.java)
                intent.putExtra("thread_id", data!!)
                // The thread id must have at least six characters. For "abcdef12", the
                // notification id is "abcdef".
                val notificationId = data.substring(0, 6)
                intent.putExtra("notification_id", notificationId)
                // picture must be non-null here, or the !! throws before startActivity.
                intent.putExtra("sender_profile_picture_url", friend.userInfo.picture!!)
                intent.putExtra("sender_username", friend.userInfo.username)
                startActivity(intent)
            }
        }))
    }

    override fun onDestroy() {
        // The observer is removed before the superclass teardown runs.
        viewModel.friends.removeObserver(friendsObserver)
        super.onDestroy()
    }

    override fun onIgnoreFriendRequestClick(pos: Int) {
        showLoading()
        val uid = friends[pos].userInfo.uid!!
        compositeDisposable.add(RequestHelper.ignoreFriendRequest(uid, object : RequestCallback<Any> {
            override fun onCompleted() {
                hideLoading()
            }

            override fun onError(message: String) {
                makeSnackbar(message)
            }

            override fun onSuccess(data: Any?, message: String) {
                // Ignoring a request reloads the list the same way accepting does, without the
                // overlay.
                loadFriends(false)
                makeSnackbar(message)
            }
        }))
    }

    override fun onLongClick(pos: Int) {
        val info = friends[pos].userInfo
        dialogUtils.showSomethingToDoWithFriendDialog(info.username!!, object : DialogCallback<Int> {
            // 0 opens the profile, 1 removes the friend
            override fun onDialogPositive(data: Int) {
                // Any value other than 0 or 1 does nothing.
                when (data) {
                    0 -> {
                        val intent = Intent(this@FriendsActivity, ProfileView::class.java)
                        intent.putExtra("username", info.username)
                        startActivity(intent)
                    }
                    1 -> {
                        // Both the Friend at pos and its uid are passed to the remove request.
                        compositeDisposable.add(RequestHelper.removeFriend(this@FriendsActivity.friends[pos], info.uid!!, object : RequestCallback<Any> {
                            override fun onCompleted() {

                            }

                            override fun onError(message: String) {
                                makeSnackbar(message)
                            }

                            override fun onSuccess(data: Any?, message: String) {
                                // pos is the position captured when the dialog opened. The entry is
                                // removed locally without a reload.
                                friends.removeAt(pos)
                                findViewById<RecyclerView>(R.id.recyclerViewFriends).adapter?.notifyDataSetChanged()
                            }
                        }))
                    }
                }
            }

            override fun onDialogNegative() {

            }
        })
    }

    override fun onPictureClick(pos: Int) {
        // A tap on the picture opens the profile, just as choice 0 in the long-press dialog does.
        val info = friends[pos].userInfo
        val intent = Intent(this, ProfileView::class.java)
        intent.putExtra("username", info.username)
        startActivity(intent)
    }

    override val layoutId = R.layout.activity_friends
}
