/*
 * Base screen for the app's main activities. It builds a navigation drawer, either straight away
 * or after the billing service reports back, and it checks whether the one-time "ad_free" product
 * is owned. onActivityReady either blocks unverified accounts or starts billing. The billing
 * listener records purchase state in Config and then calls initDrawer, which builds the drawer,
 * refreshes badges, hides the loading view and finally calls the subclass hook onDrawerReady.
 * Badge counts come from the current user in Prefs, and opening the matching screen resets those
 * counts.
 */
package com.prisavik.ipalsmessenger.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.ads.MobileAds
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.data.Config
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.base.BaseActivity
import com.prisavik.ipalsmessenger.ui.bookmarks.BookmarksView
import com.prisavik.ipalsmessenger.ui.feed.FeedView
import com.prisavik.ipalsmessenger.ui.friends.FriendsActivity
import com.prisavik.ipalsmessenger.ui.login.LoginActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import com.prisavik.ipalsmessenger.ui.profileViews.ProfileViewsView
import com.prisavik.ipalsmessenger.ui.search.SearchView
import com.prisavik.ipalsmessenger.ui.settings.SettingsActivity
import com.prisavik.ipalsmessenger.utils.UserUtils
import java.util.Locale

abstract class DrawerActivity : BaseActivity() {

    companion object {
        /**
         * Kept in the companion object, so every DrawerActivity subclass instance shares one
         * processor. It is replaced in onActivityReady and released in onDestroy.
         */
        var billingProcessor: BillingProcessor? = null
    }

    /**
     * Stays null until initDrawer builds it. That is why updateBadges and onBackPressed check for
     * null first.
     */
    private var drawer: Drawer? = null

    private val billingListener = object : BillingProcessor.IBillingHandler {
        override fun onBillingError(errorCode: Int, error: Throwable?) {

        }

        // Runs only when IAB is available. It is the only route to initDrawer on that path, so the
        // drawer waits until billing is initialized.
        override fun onBillingInitialized() {
            if (billingProcessor != null) {
                try {
                    // The supported check can throw. Any exception is treated as "purchases not
                    // possible", which later hides the remove-ads item.
                    Config.canDoInAppPurchase = billingProcessor!!.isOneTimePurchaseSupported
                } catch (e: Exception) {
                    Config.canDoInAppPurchase = false
                }

                val purchaseTransactionDetails = billingProcessor!!.getPurchaseTransactionDetails("ad_free")
                val purchaseListingDetails = billingProcessor!!.getPurchaseListingDetails("ad_free")

                Config.productDetails = purchaseListingDetails
                // Ownership is derived only from whether transaction details exist for "ad_free".
                // No details means not purchased, and ads are then initialized.
                Config.isAdFreePurchased = purchaseTransactionDetails != null

                if (!Config.isAdFreePurchased)
                    MobileAds.initialize(applicationContext, "YOUR_ADMOB_APP_ID")

                initDrawer()
            }
        }

        // Reacts only to the "ad_free" id. It restarts from login so the drawer is rebuilt without
        // the remove-ads entry.
        override fun onProductPurchased(productId: String, details: TransactionDetails?) {
            if (productId == "ad_free") {
                Config.isAdFreePurchased = true
                restart()
            }
        }

        override fun onPurchaseHistoryRestored() {

        }
    }

    private fun initDrawer() {
        var accountHeader: AccountHeader? = null
        // The account header below reads username and picture with !!. Any missing piece ends the
        // activity with a toast before the drawer is built.
        if (Prefs.currentUser() == null || Prefs.currentUser()?.username == null || Prefs.currentUser()?.picture == null) {
            makeToast(getString(R.string.couldnt_find_prof_pic_username))
            finish()
            return
        }
        // If building the header throws, accountHeader stays null and the drawer is built without
        // a header.
        try {
            accountHeader = AccountHeaderBuilder()
                    .withActivity(this)
                    .withSelectionListEnabledForSingleProfile(false)
                    .withDividerBelowHeader(true)
                    .withHeaderBackground(ContextCompat.getDrawable(this, R.drawable.drawer_bg))
                    .addProfiles(
                            ProfileDrawerItem().withName(Prefs.currentUser()!!.username)
                                    .withIcon(Prefs.currentUser()!!.picture)
                    )
                    .build()
        } catch (ignored: Exception) {
        }

        // The identifiers are what onItemClick and updateBadges match on: 0 is remove ads, 3 is
        // profile, 4 is friends and so on. Only items passed to addDrawerItems, or inserted later,
        // ever appear.
        val removeAdsItem = SecondaryDrawerItem().withIdentifier(0).withName(getString(R.string.remove_ads)).withTextColorRes(R.color.red)
                .withIcon(R.drawable.ic_remove_from_queue)

        val feedItem = SecondaryDrawerItem().withIdentifier(1).withName(getString(R.string.friend_updates)).withIcon(R.drawable.ic_list_feed)
        val viewersItem = SecondaryDrawerItem().withIdentifier(2).withName(getString(R.string.profile_views)).withIcon(R.drawable.ic_eye)
        val profileItem = SecondaryDrawerItem().withIdentifier(3).withName(getString(R.string.my_profile)).withIcon(R.drawable.ic_assignment_profile)
        val friendsItem = SecondaryDrawerItem().withIdentifier(4).withName(getString(R.string.friends)).withIcon(R.drawable.ic_people)
        val searchItem = SecondaryDrawerItem().withIdentifier(5).withName(getString(R.string.search)).withIcon(R.drawable.ic_search)
        val notesItem = SecondaryDrawerItem().withIdentifier(6).withName(getString(R.string.notes)).withIcon(R.drawable.ic_note)
        val bookmarksItem = SecondaryDrawerItem().withIdentifier(7).withName(getString(R.string.bookmarks)).withIcon(R.drawable.ic_bookmark)
        val wallItem = SecondaryDrawerItem().withIdentifier(8).withName(getString(R.string.wall))
        val settingsItem = SecondaryDrawerItem().withIdentifier(9).withName(getString(R.string.settings)).withIcon(R.drawable.ic_settings)
        val goOfflineItem = SecondaryDrawerItem().withIdentifier(11).withName(getString(R.string.go_offline)).withIcon(R.drawable.ic_go_offline)
        val logoutItem = SecondaryDrawerItem().withIdentifier(10).withName(getString(R.string.logout)).withIcon(R.drawable.ic_logout)


        val drawerBuilder = DrawerBuilder().withActivity(this)
                .withToolbar(findViewById<Toolbar>(R.id.toolbar))
                .withCloseOnClick(true)
                .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                    // Dispatches on the item identifier, not its position, so inserting the
                    // remove-ads item does not shift the handling.
                    override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean {

                        if (drawerItem.identifier == 0L) {
                            dialogUtils.showPaymentInfoDialog(object : DialogCallback<Any?>{
                                override fun onDialogPositive(data: Any?) {
                                    // The purchase result comes back through onActivityResult and
                                    // then onProductPurchased.
                                    billingProcessor!!.purchase(this@DrawerActivity, "ad_free")
                                }

                                override fun onDialogNegative() {

                                }
                            })
                        } else if (drawerItem.identifier == 1L) {
                            val intent = Intent(this@DrawerActivity, FeedView::class.java)
                            startActivity(intent)
                        } else if (drawerItem.identifier == 2L) {
                            val viewersIntent = Intent(this@DrawerActivity, ProfileViewsView::class.java)
                            startActivity(viewersIntent)
                        } else if (drawerItem.identifier == 3L) {
                            // Zeroing wpNewCnt and phNewCnt before saving clears the profile
                            // badge, since updateBadges sums those two counts for identifier 3.
                            val user = Prefs.currentUser()!!
                            user.newCounts.wpNewCnt = 0
                            user.newCounts.phNewCnt = 0
                            Prefs.setCurrentUser(user)

                            val profileIntent = Intent(this@DrawerActivity, ProfileView::class.java)
                            profileIntent.putExtra("username", Prefs.currentUser()!!.username)
                            startActivity(profileIntent)
                        } else if (drawerItem.identifier == 4L) {
                            val user = Prefs.currentUser()!!
                            // Zeroing frNewCnt clears the friends badge (identifier 4) the next
                            // time updateBadges runs.
                            user.newCounts.frNewCnt = 0
                            Prefs.setCurrentUser(user)

                            val friendsIntent = Intent(this@DrawerActivity, FriendsActivity::class.java)
                            startActivity(friendsIntent)
                        } else if (drawerItem.identifier == 5L) {
                            val searchIntent = Intent(this@DrawerActivity, SearchView::class.java)
                            startActivity(searchIntent)

                        } else if (drawerItem.identifier == 7L) {
                            val bookmarksIntent = Intent(this@DrawerActivity, BookmarksView::class.java)
                            startActivity(bookmarksIntent)
                        } else if (drawerItem.identifier == 9L) {
                            val settingsIntent = Intent(this@DrawerActivity, SettingsActivity::class.java)
                            startActivity(settingsIntent)
                        } else if (drawerItem.identifier == 10L) {
                            UserUtils.logout(this@DrawerActivity)
                        } else if (drawerItem.identifier == 11L) {
                            UserUtils.goOffline(this@DrawerActivity)
                        }

                        // Clears the selection so no entry stays highlighted after navigating.
                        // Returning false lets the drawer process the click normally, closing it
                        // because close-on-click is enabled.
                        drawer!!.setSelectionAtPosition(-1)
                        return false
                    }
                })
                .addDrawerItems(
                        friendsItem,
                        feedItem,
                        bookmarksItem,
                        viewersItem,
                        DividerDrawerItem(),
                        searchItem,
                        DividerDrawerItem(),
                        profileItem,
                        DividerDrawerItem(),
                        settingsItem,
                        DividerDrawerItem(),
                        goOfflineItem,
                        logoutItem
                )
                .withActionBarDrawerToggleAnimated(true)

        if (accountHeader != null) {
            drawerBuilder.withAccountHeader(accountHeader)
        }

        drawer = drawerBuilder.build()

        // Remove-ads is inserted only after build, and only when the product is not owned and
        // purchases are supported. A divider goes right after it.
        if (!Config.isAdFreePurchased && Config.canDoInAppPurchase) {
            drawer!!.addItemAtPosition(removeAdsItem, 1)
            drawer!!.addItemAtPosition(DividerDrawerItem(), 2)
        }

        drawer!!.setSelectionAtPosition(-1)

        updateBadges()

        hideLoading()

        // Called last, after the drawer exists and loading is hidden, so subclasses can rely on
        // both.
        onDrawerReady()
    }

    /**
     * Sends the user back through LoginActivity and closes this screen. Used after a purchase and
     * after a theme or language change.
     */
    private fun restart() {
        startActivity(Intent(this@DrawerActivity, LoginActivity::class.java))
        finish()
    }

    /**
     * Does nothing until the drawer exists or when there are no counts. Null counts are treated as
     * 0, and a zero total shows an empty badge. Example: frNewCnt 4 shows "+4" on friends;
     * phNewCnt 2 and wpNewCnt 3 show "+5" on profile.
     */
    protected fun updateBadges() {
        if (drawer != null) {
            val newCounts = Prefs.currentUser()?.newCounts

            if (newCounts != null) {

                if (newCounts.frNewCnt != null && newCounts.frNewCnt!! > 0) {
                    drawer!!.updateBadge(4, StringHolder("+" + newCounts.frNewCnt))
                } else {
                    drawer!!.updateBadge(4, StringHolder(""))
                }

                // The badge appears when either count is positive. The total is the sum of both,
                // with a null count counted as 0.
                if (newCounts.phNewCnt != null && newCounts.phNewCnt!! > 0 || newCounts.wpNewCnt != null && newCounts.wpNewCnt!! > 0) {
                    var newNotesCnt = 0

                    if (newCounts.phNewCnt != null)
                        newNotesCnt += newCounts.phNewCnt!!

                    if (newCounts.wpNewCnt != null)
                        newNotesCnt += newCounts.wpNewCnt!!

                    drawer!!.updateBadge(3, StringHolder("+" + newNotesCnt.toString()))
                } else {
                    drawer!!.updateBadge(3, StringHolder(""))
                }
            }
        }
    }

    override fun onActivityReady() {
        slidr.lock()
        // A user flagged as needing verification gets only a dialog. The drawer and billing are
        // never started for them.
        if (Prefs.currentUser() != null && Prefs.currentUser()!!.needVerification != null && Prefs.currentUser()!!.needVerification!!) {
            dialogUtils.showNeedToActivateAccountDialog(object : DialogCallback<Any?> {
                override fun onDialogPositive(data: Any?) {
                    finish()
                }

                override fun onDialogNegative() {
                    // Declining clears the stored username and password before going to login, so
                    // the login screen starts with no stored credentials.
                    Prefs.setUsername(null)
                    Prefs.setPassword(null)
                    startActivity(Intent(this@DrawerActivity, LoginActivity::class.java))
                    finish()
                }
            })
        } else {
            // The loading view stays up until initDrawer calls hideLoading, which on the billing
            // path happens after onBillingInitialized.
            showLoading()

            if (BillingProcessor.isIabServiceAvailable(this)) {
                billingProcessor = BillingProcessor.newBillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", billingListener)
                billingProcessor?.initialize()
            } else {
                // Without the IAB service, the Config purchase flags are left as they are and the
                // drawer is built immediately.
                initDrawer()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing processor gets first claim on results. super is called only when a processor
        // exists and does not handle the result.
        if (billingProcessor != null && !billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        if (drawer != null && drawer!!.isDrawerOpen) {
            drawer!!.closeDrawer()
        } else {
            // Back never finishes this screen; it only closes an open drawer or moves the whole
            // task to the background.
            moveTaskToBack(true)
        }
    }

    override fun onDestroy() {
        if (billingProcessor != null)
            // Releases the shared companion processor, which any other live DrawerActivity
            // instance also references.
            billingProcessor!!.release()

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Theme or language changed while away: reload from the start
        if (theme != Prefs.theme() || Locale.getDefault().language != Prefs.getLanguage()) {
            restart()
        }

        // Refreshes badges after returning from other screens that may have reset counts. Before
        // initDrawer runs, this is a no-op.
        updateBadges()
    }

    /**
     * Subclass hook, invoked exactly once per initDrawer after the drawer is built.
     */
    abstract fun onDrawerReady()

    /**
     * The layout must provide R.id.toolbar, which initDrawer attaches to the drawer.
     */
    override val layoutId: Int get() {
        return R.layout.activity_drawer
    }
}
