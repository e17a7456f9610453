// Local replacement of an unserved library (com.google.firebase:firebase-firestore), written for
// this app: only what its code calls. See FirebaseFirestore.kt.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    val path: String
) {
    /**
     * Writes data (a Map or a plain object, read through its fields) into the document; with
     * SetOptions.merge() it is merged into the fields already there. The returned Task is
     * complete.
     */
    fun set(data: Any, options: SetOptions): Task<Void> {
        firestore.write(path, data, options.merge)
        return Task()
    }

    /**
     * The listener gets the current snapshot at once and a new one after every write, on the main
     * thread, until the registration is removed.
     */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen(path, listener)
}
