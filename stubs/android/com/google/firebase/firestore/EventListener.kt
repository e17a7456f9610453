// Local replacement of an unserved library (com.google.firebase:firebase-firestore), written for
// this app: only what its code calls. See FirebaseFirestore.kt.
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
