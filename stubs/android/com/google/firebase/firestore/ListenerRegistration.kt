// Local replacement of an unserved library (com.google.firebase:firebase-firestore), written for
// this app: only what its code calls. See FirebaseFirestore.kt.
package com.google.firebase.firestore

interface ListenerRegistration {
    /**
     * Stops the listener; later changes of the document no longer reach it.
     */
    fun remove()
}
