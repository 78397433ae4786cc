/*
 * Connects a fragment to in-app billing and turns its purchase callbacks into stored records and
 * quota changes. Each new view creates a BillingManager bound to a private listener. Reported
 * purchases go through handlePurchase, which saves donation purchases to Realm and asks for them
 * to be consumed, while the ad-removal product is redeemed at once. When consumption succeeds, the
 * saved record is found by token to add its extra hashtag count, log a donate event and call
 * refreshUI.
 */
package com.talrevex.hashtagify.base

import android.os.Bundle
import android.view.View
import com.talrevex.hashtagify.billing.BillingManager
import com.talrevex.hashtagify.billing.HashtagQuotas
import com.talrevex.hashtagify.billing.products.Donation1
import com.talrevex.hashtagify.billing.products.Donation2
import com.talrevex.hashtagify.billing.products.Donation3
import com.talrevex.hashtagify.billing.products.Donation4
import com.talrevex.hashtagify.billing.products.Donation5
import com.talrevex.hashtagify.billing.products.Donation6
import com.talrevex.hashtagify.billing.products.Donation7
import com.talrevex.hashtagify.billing.products.RemoveAdsProduct
import com.talrevex.hashtagify.data.Purchase
import com.talrevex.hashtagify.utils.Analytics
import timber.log.Timber
import io.realm.Realm

abstract class BillingFragment : LifecycleFragment() {
    /**
     * Null until the first onViewCreated, so an onResume before that does nothing.
     */
    private var billingManager: BillingManager? = null
    private var updateListener: UpdateListener? = null

    override fun onResume() {
        super.onResume()
        billingManager?.let {
            // Purchases are queried again on every resume, but only once the manager exists and
            // reports response code 0.
            if (it.getBillingClientResponseCode() == 0) {
                it.queryPurchases()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateListener = UpdateListener()
        // activity!! throws if the fragment is not attached. UpdateListener is an inner class, so
        // it can reach this fragment's hooks and billingManager. A manager from an earlier view is
        // released first.
        billingManager?.destroy()
        billingManager = BillingManager(activity!!, updateListener!!)
    }

    override fun onDestroy() {
        Timber.d("Destroying helper.")
        // The manager is kept when the view is torn down and is released only here or when a new
        // view replaces it.
        billingManager?.destroy()
        super.onDestroy()
    }

    abstract fun onBillingManagerSetupFinished(billingManager: BillingManager?,
                                               inventoryPurchases: List<String>)

    abstract fun refreshUI()

    /**
     * Receives error codes forwarded unchanged from the manager.
     */
    abstract fun onBillingManagerError(errorCode: Int)

    private fun handlePurchase(purchase: com.android.billingclient.api.Purchase) {
        val realm = Realm.getDefaultInstance()
        // Records are written in one transaction, and the Realm instance is closed only after it
        // ends.
        realm.executeTransaction { realm ->
            if (purchase.sku == Donation1.getDefaultSku()
                    || purchase.sku == Donation2.getDefaultSku()
                    || purchase.sku == Donation3.getDefaultSku()
                    || purchase.sku == Donation4.getDefaultSku()
                    || purchase.sku == Donation5.getDefaultSku()
                    || purchase.sku == Donation6.getDefaultSku()
                    || purchase.sku == Donation7.getDefaultSku()) {

                // Save purchase
                realm.copyToRealmOrUpdate(Purchase().apply {
                    this.token = purchase.purchaseToken
                    this.sku = purchase.sku
                    this.type = "inapp"
                    // Copies the extra hashtag count of the matching donation product. For
                    // example, a Donation3 sku stores Donation3.getDefaultAdditionalCount(), which
                    // onConsumeFinished later adds to the quota.
                    when (purchase.sku) {
                        Donation1.getDefaultSku() -> this.additionalCount = Donation1.getDefaultAdditionalCount()
                        Donation2.getDefaultSku() -> this.additionalCount = Donation2.getDefaultAdditionalCount()
                        Donation3.getDefaultSku() -> this.additionalCount = Donation3.getDefaultAdditionalCount()
                        Donation4.getDefaultSku() -> this.additionalCount = Donation4.getDefaultAdditionalCount()
                        Donation5.getDefaultSku() -> this.additionalCount = Donation5.getDefaultAdditionalCount()
                        Donation6.getDefaultSku() -> this.additionalCount = Donation6.getDefaultAdditionalCount()
                        Donation7.getDefaultSku() -> this.additionalCount = Donation7.getDefaultAdditionalCount()
                    }
                })

                // Consumption is requested while the transaction is still open, and the quota
                // grant waits for onConsumeFinished with result 0.
                billingManager?.consumePurchase(purchase.purchaseToken)

            } else if (purchase.sku == RemoveAdsProduct.getDefaultSku()) {
                // Ad removal is redeemed directly, with no stored record and no consumption, and
                // is skipped if the fragment is detached. Any other sku is ignored.
                activity?.let {
                    HashtagQuotas.redeemAdRemoval(it)
                }
            }
        }
        realm.close()
    }

    private inner class UpdateListener : BillingManager.BillingListener {
        override fun onPurchasesUpdated(purchaseList: List<com.android.billingclient.api.Purchase>) {
            Timber.d("onPurchasesUpdated, size: ${purchaseList.size}")
            purchaseList.forEach { purchase ->

                Timber.d("purchase token ${purchase.purchaseToken}")

                handlePurchase(purchase)
            }
            if (purchaseList.isNotEmpty()) {

            }
        }

        override fun onConsumeFinished(token: String, result: Int) {
            Timber.d("Consumption finished. Purchase token: $token, result: $result")

            // Only a result of 0 grants anything; other results are just logged.
            if (result == 0) {

                val realm = Realm.getDefaultInstance()
                // The count comes from the record that handlePurchase saved under this token. If
                // there is no record or its count is null, nothing is added, logged or refreshed.
                // activity!! throws if this arrives after the fragment has detached.
                realm.where(Purchase::class.java).equalTo("token", token).findFirst()?.let { purchase ->
                    purchase.additionalCount?.let { count ->
                        HashtagQuotas.addExtraHashtags(activity!!, count)
                        // The event carries the sku together with fixed screen and status values.
                        Bundle().apply {
                            putString("sku", purchase.sku)
                            putString("screen", "home")
                            putString("status", "purchased")
                        }.let {
                            Analytics.logEvent(activity!!, "donate", it)
                        }
                        refreshUI()
                    }
                }
                realm.close()
            }
            Timber.d("End consumption flow.")
        }

        override fun onBillingError(errorCode: Int) {
            onBillingManagerError(errorCode)
        }

        override fun onSetupFinished() {
            // Hands subclasses the current billingManager field and a list copied from
            // HashtagQuotas.getSecondTagSet().
            val products = HashtagQuotas.getSecondTagSet().toList()

            onBillingManagerSetupFinished(billingManager, products)
        }
    }
}
