/*
 * Four nullable counters, all null by default, as LoggedInUser's newCounts starts.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class NewCounts(
    var pmNewCnt: Int? = null,
    var phNewCnt: Int? = null,
    var frNewCnt: Int? = null,
    var wpNewCnt: Int? = null
)
