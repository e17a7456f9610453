/*
 * Reports a dialog's outcome; only the positive path carries typed data.
 */
package com.prisavik.ipalsmessenger.callback

interface DialogCallback<T> {
    fun onDialogPositive(callbackData: T)
    fun onDialogNegative()
}
