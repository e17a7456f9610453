// Local replacement of an unserved library (com.google.firebase:firebase-firestore), written for
// this app: only what its code calls. See FirebaseFirestore.kt.
package com.google.firebase.firestore

/**
 * An immutable copy of a document's fields at the time of the snapshot; null data means the
 * document does not exist.
 */
class DocumentSnapshot internal constructor(private val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null

    /**
     * A field's value; a dotted path reads into nested maps. Null when missing.
     */
    fun get(field: String): Any? {
        var value: Any? = data
        for (part in field.split('.')) {
            value = (value as? Map<*, *>)?.get(part) ?: return null
        }
        return value
    }

    /**
     * A numeric field as Long; null when missing. A field of another type throws, as in Firestore.
     */
    fun getLong(field: String): Long? {
        val value = get(field) ?: return null
        if (value !is Number) throw RuntimeException("Field '$field' is not a number")
        return value.toLong()
    }
}
