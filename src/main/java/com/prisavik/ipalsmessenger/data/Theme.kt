package com.prisavik.ipalsmessenger.data

/**
 * theme is the value stored in the preferences.
 */
enum class Theme(val theme: String) {
    DARK("dark"),
    LIGHT("light")
}
