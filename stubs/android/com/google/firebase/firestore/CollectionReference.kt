// Local replacement of an unserved library (com.google.firebase:firebase-firestore), written for
// this app: only what its code calls. See FirebaseFirestore.kt.
package com.google.firebase.firestore

class CollectionReference internal constructor(
    private val firestore: FirebaseFirestore,
    val path: String
) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")
}
