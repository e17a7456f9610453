// Local replacement of an unserved library (com.google.firebase:firebase-firestore), written for
// this app: only what its code calls. See FirebaseFirestore.kt.
package com.google.firebase.firestore

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        /**
         * The written fields are merged into the document; fields not written keep their values.
         */
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}
