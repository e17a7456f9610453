package com.prisavik.ipalsmessenger.data

import androidx.annotation.Keep

/**
 * The fields written to the user's Firestore document (users/<lowercase username>).
 */
@Keep
data class FirebaseUser(
    val uid: String?,
    val premium: Int,
    val token: String
)
