package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple

/**
 * Request to edit "about me" section
 * [sessionBody] session
 * [fields] fields to be edited, as name/value pairs
 */
@Keep
data class AboutMeEditBody(
        val sessionBody: SessionBody,
        val fields: List<NameValueTuple>
)
