/*
 * Position-based row callbacks, including accepting or ignoring a friend request.
 */
package com.prisavik.ipalsmessenger.callback

interface FriendAdapterItemListener {
    fun onClick(pos: Int)
    fun onLongClick(pos: Int)
    fun onAcceptFriendRequestClick(pos: Int)
    fun onIgnoreFriendRequestClick(pos: Int)
    fun onPictureClick(pos: Int)
}
