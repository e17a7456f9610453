// Local replacement of an unserved library (com.google.android.gms:play-services-tasks), written
// for this app: only what its code calls. A Task of the in-memory Firestore replacement, which is
// already complete when it is handed out.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult> internal constructor() {

    /**
     * The listener is called on the main thread, as Google's Task does by default.
     */
    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}
