// Local replacement of an unserved library (com.google.android.gms:play-services-tasks), written
// for this app: only what its code calls.
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
