package com.prisavik.ipalsmessenger.utils

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

/**
 * MaterialDialog 0.9 declares a non-generic findViewById(int): View, which hides the generic one of
 * Dialog; this gives the typed form, findViewById<T>(id), that the dialog code uses.
 */
@Suppress("UNCHECKED_CAST", "EXTENSION_SHADOWED_BY_MEMBER")
fun <T : View> MaterialDialog.findViewById(id: Int): T = findViewById(id) as T
