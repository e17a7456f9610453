// Local replacement of an unserved library (com.google.firebase:firebase-firestore), written for
// this app: only what its code calls. An in-memory document store of this process: set() with
// SetOptions.merge() merges the written fields (from a Map, or from a plain object's fields) into
// the document, nested maps included, and every snapshot listener of the document is told of each
// change on the main thread. Nothing is kept across processes and nothing goes over the network.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper

import java.lang.reflect.Modifier

class FirebaseFirestore private constructor() {

    private val documents = HashMap<String, MutableMap<String, Any?>>()
    private val listeners = HashMap<String, MutableList<EventListener<DocumentSnapshot>>>()
    private val mainHandler: Handler get() = Handler(Looper.getMainLooper())

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun write(path: String, data: Any, merge: Boolean) {
        val fields = toFields(data)
        synchronized(this) {
            val document = documents[path]
            if (merge && document != null) {
                mergeInto(document, fields)
            } else {
                documents[path] = fields
            }
        }
        notifyListeners(path)
    }

    internal fun listen(path: String, listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        synchronized(this) {
            listeners.getOrPut(path) { ArrayList() }.add(listener)
        }
        val snapshot = snapshot(path)
        mainHandler.post { if (isListening(path, listener)) listener.onEvent(snapshot, null) }
        return object : ListenerRegistration {
            override fun remove() {
                synchronized(this@FirebaseFirestore) { listeners[path]?.remove(listener) }
            }
        }
    }

    private fun isListening(path: String, listener: EventListener<DocumentSnapshot>): Boolean =
        synchronized(this) { listeners[path]?.contains(listener) == true }

    private fun notifyListeners(path: String) {
        val snapshot = snapshot(path)
        val toTell = synchronized(this) { listeners[path]?.toList() ?: emptyList() }
        for (listener in toTell) {
            mainHandler.post { if (isListening(path, listener)) listener.onEvent(snapshot, null) }
        }
    }

    private fun snapshot(path: String): DocumentSnapshot {
        val copy = synchronized(this) { documents[path]?.let { deepCopy(it) } }
        return DocumentSnapshot(copy)
    }

    @Suppress("UNCHECKED_CAST")
    private fun mergeInto(target: MutableMap<String, Any?>, fields: Map<String, Any?>) {
        for ((key, value) in fields) {
            val existing = target[key]
            if (value is Map<*, *> && existing is MutableMap<*, *>) {
                mergeInto(existing as MutableMap<String, Any?>, value as Map<String, Any?>)
            } else {
                target[key] = value
            }
        }
    }

    private fun deepCopy(fields: Map<String, Any?>): MutableMap<String, Any?> {
        val copy = HashMap<String, Any?>()
        for ((key, value) in fields) {
            @Suppress("UNCHECKED_CAST")
            copy[key] = if (value is Map<*, *>) deepCopy(value as Map<String, Any?>) else value
        }
        return copy
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared

        /**
         * The document form of a written object: a Map keeps its entries, any other object gives
         * its instance fields; numbers are stored as Long or Double, as Firestore stores them.
         */
        private fun toFields(data: Any): MutableMap<String, Any?> {
            val converted = toValue(data)
            @Suppress("UNCHECKED_CAST")
            return converted as? MutableMap<String, Any?>
                ?: throw IllegalArgumentException("Invalid document: ${data.javaClass.name}")
        }

        private fun toValue(value: Any?): Any? = when (value) {
            null, is String, is Boolean, is Long, is Double -> value
            is Int, is Short, is Byte -> (value as Number).toLong()
            is Float -> value.toDouble()
            is Map<*, *> -> HashMap<String, Any?>().apply {
                for ((k, v) in value) put(k.toString(), toValue(v))
            }
            is Collection<*> -> value.map { toValue(it) }
            is Array<*> -> value.map { toValue(it) }
            is Enum<*> -> value.name
            else -> HashMap<String, Any?>().apply {
                var type: Class<*>? = value.javaClass
                while (type != null && type != Any::class.java) {
                    for (field in type.declaredFields) {
                        if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers) || field.isSynthetic) continue
                        field.isAccessible = true
                        if (!containsKey(field.name)) put(field.name, toValue(field.get(value)))
                    }
                    type = type.superclass
                }
            }
        }
    }
}
