package com.prisavik.ipalsmessenger.data

import com.anjlab.android.iab.v3.SkuDetails

/**
 * Process-wide flags: purchase state set by DrawerActivity's billing listener, and whether the
 * Firestore-backed features (typing indicator, user document) run.
 */
object Config {
    var canDoInAppPurchase = false
    var isAdFreePurchased = false
    var productDetails: SkuDetails? = null
    var canUseFirebaseRelatedMethods = true
}
