/*
 * Base activity that owns one BillingManager for its lifetime and turns that manager's listener
 * callbacks into abstract hooks for subclasses. onCreate builds the manager with an inner
 * listener, onResume re-queries purchases when the billing client reports OK, and onDestroy
 * releases the manager. For each updated purchase, a SKU matching the remove-ads default SKU
 * redeems ad removal inside a Realm transaction, and subclasses then get the whole list through
 * refreshUI.
 */
package com.talrevex.hashtagify.base

import android.os.Bundle
import com.talrevex.hashtagify.billing.BillingManager
import com.talrevex.hashtagify.billing.HashtagQuotas
import com.talrevex.hashtagify.billing.products.RemoveAdsProduct
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import io.realm.Realm
import timber.log.Timber

abstract class BillingActivity: BaseActivity() {

    private var billingManager: BillingManager ?= null
    private lateinit var updateListener: PurchaseUpdateListener

    abstract fun onBillingManagerError(errorCode: Int)
    abstract fun onBillingManagerSetupFinished(billingManager: BillingManager?, purchases: List<String>)
    abstract fun refreshUI(purchases: List<Purchase>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateListener = PurchaseUpdateListener()
        // Create a new billingManager.
        billingManager = BillingManager(this@BillingActivity, updateListener)
    }


    override fun onResume() {
        super.onResume()
        // Purchases are re-queried only when the manager's client response code is OK; any other
        // code, or a null manager (null never equals OK), skips the query.
        if (billingManager?.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            billingManager?.queryPurchases()
        }
    }

    override fun onDestroy() {
        Timber.d("Destroying helper.")
        billingManager?.destroy()
        super.onDestroy()
    }

    private inner class PurchaseUpdateListener : BillingManager.BillingListener {
        override fun onBillingError(errorCode: Int) {
            onBillingManagerError(errorCode)
        }

        override fun onSetupFinished() {
            // Subclasses receive the SKU list from HashtagQuotas.getSecondTagSet(), copied to a
            // list, together with the manager.
            val purchaseSkuSet = HashtagQuotas.getSecondTagSet().toList()
            onBillingManagerSetupFinished(billingManager, purchaseSkuSet)
        }

        override fun onConsumeFinished(token: String, result: Int) {
            Timber.d("Consumption finished. Purchase token: " + token + ", result: " + result)
        }

        override fun onPurchasesUpdated(purchaseList: List<Purchase>) {
            Timber.d("onPurchasesUpdated, size: " + purchaseList.size)
            for (purchase in purchaseList) {
                Timber.d("purchase token " + purchase.purchaseToken)
                handlePurchase(purchase)
            }
            // An empty update skips refreshUI, so subclasses are only told when at least one
            // purchase arrived.
            if (purchaseList.isNotEmpty()) {
                refreshUI(purchaseList)
            }
        }

        private fun handlePurchase(purchase: Purchase) {
            // Each purchase opens its own default Realm instance and closes it once the
            // transaction ends.
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction { realm ->
                if (purchase.sku == RemoveAdsProduct.getDefaultSku()) {
                   // Only the remove-ads SKU changes anything here; other SKUs pass through the
                   // transaction untouched.
                   HashtagQuotas.redeemAdRemoval(this@BillingActivity)
                }
            }
            realm.close()
        }
    }
}
