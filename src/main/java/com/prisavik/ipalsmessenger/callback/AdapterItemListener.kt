/*
 * Click callbacks a list adapter reports, each given the item's position.
 */
package com.prisavik.ipalsmessenger.callback

interface AdapterItemListener {
    fun onClick(pos: Int)
    fun onLongClick(pos: Int)
    fun onPictureClick(pos: Int)
}
