package com.prisavik.ipalsmessenger.data.network

import io.reactivex.functions.Consumer

/**
 * Stateless, so one shared instance serves every city search subscription.
 */
internal object CityQueryErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        // Errors from the city search are silently ignored
    }
}
