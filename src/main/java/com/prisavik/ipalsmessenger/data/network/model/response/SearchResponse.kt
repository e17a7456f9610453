/*
 * Carries one search page: a required results list, a nullable hasMore flag and optional
 * name-value lists.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class SearchResponse(
    val hasMore: Boolean?,
    val countries: List<NameValueTuple>?,
    val continents: List<NameValueTuple>?,
    val languages: List<NameValueTuple>?,
    val lookingFor: List<NameValueTuple>?,
    val results: List<SearchResult>
)
