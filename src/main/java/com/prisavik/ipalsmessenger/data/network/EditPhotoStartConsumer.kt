package com.prisavik.ipalsmessenger.data.network

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Runs on subscribe and pairs with EditPhotoMapper, which resets the flag (EditPhotoErrorConsumer on a failure).
 */
internal object EditPhotoStartConsumer : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        RestClient.setShouldNotEncode(true)
    }
}
