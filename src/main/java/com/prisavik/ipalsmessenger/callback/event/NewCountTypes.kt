/*
 * Counter kinds; the constructor string is not stored, so only enum names are readable.
 */
package com.prisavik.ipalsmessenger.callback.event

import androidx.annotation.Keep

@Keep
enum class NewCountTypes(nameOfNewcount: String) {
    pmNewCnt("pmNewCnt"),
    phNewCnt("phNewCnt"),
    frNewCnt("frNewCnt"),
    wpNewCnt("wpNewCnt")
}
