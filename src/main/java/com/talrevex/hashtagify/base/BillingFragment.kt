package com.talrevex.hashtagify.base

import android.os.Bundle
import android.view.View
import c.a.b_2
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
import f.a.a_2
import io.realm.Realm

/**
 * Base for fragments that use billing. The BillingManager is created with the view and released in
 * onDestroy. Subclasses receive setup, error and refresh callbacks through the abstract hooks.
 */
abstract class BillingFragment : LifecycleFragment() {
    private var billingManager: BillingManager? = null
    private var updateListener: UpdateListener? = null

    override fun onResume() {
        super.onResume()
        billingManager?.let {
            // Purchases are re-queried only while the client reports code 0. The manager is set in
            // onViewCreated, which runs before the first onResume.
            if (it.getBillingClientResponseCode() == 0) {
                it.queryPurchases()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateListener = UpdateListener()
        // activity!! throws if the fragment is not attached. UpdateListener is an inner class, so
        // it can reach this fragment's hooks and billingManager.
        billingManager = BillingManager(activity!!, updateListener!!)
    }

    override fun onDestroy() {
        a_2.a("Destroying helper.")
        billingManager?.destroy()
        super.onDestroy()
    }

    abstract fun onBillingManagerSetupFinished(billingManager: BillingManager?,
                                               inventoryPurchases: List<String>)

    abstract fun refreshUI()

    abstract fun onBillingManagerError(errorCode: Int)

    private fun handlePurchase(purchase: com.talrevex.hashtagify.data.Purchase) {
        // All writes for one purchase happen inside a single transaction on the default Realm.
        Realm.getDefaultInstance().executeTransaction { realm ->
            if (purchase.sku == Donation1.type
                    || purchase.sku == Donation2.type
                    || purchase.sku == Donation3.type
                    || purchase.sku == Donation4.type
                    || purchase.sku == Donation5.type
                    || purchase.sku == Donation6.type
                    || purchase.sku == Donation7.type) {

                // Save purchase
                realm.copyToRealmOrUpdate(Purchase().apply {
                    // onConsumeFinished finds this record again by token, so the token must be
                    // stored before consumption is requested.
                    this.token = purchase.purchaseToken
                    this.sku = purchase.sku
                    this.type = "inapp"
                    // The outer check guarantees exactly one branch matches. Otherwise
                    // additionalCount would keep its default.
                    when (purchase.sku) {
                        Donation1.type -> this.additionalCount = Donation1.defaultAdditionalCount
                        Donation2.type -> this.additionalCount = Donation2.defaultAdditionalCount
                        Donation3.type -> this.additionalCount = Donation3.defaultAdditionalCount
                        Donation4.type -> this.additionalCount = Donation4.defaultAdditionalCount
                        Donation5.type -> this.additionalCount = Donation5.defaultAdditionalCount
                        Donation6.type -> this.additionalCount = Donation6.defaultAdditionalCount
                        Donation7.type -> this.additionalCount = Donation7.defaultAdditionalCount
                    }
                })

                // Credit is granted in onConsumeFinished from the stored additionalCount, not
                // here. Donations are consumed so they can be bought again.
                billingManager?.consumePurchase(purchase.purchaseToken)

            } else if (purchase.sku == RemoveAdsProduct.type) {
                activity?.let {
                    HashtagQuotas.quota.redeemAdRemoval(it)
                }
            }
        }
    }

    private inner class UpdateListener : BillingManager.BillingListener {
        override fun onPurchasesUpdated(purchaseList: List<com.talrevex.hashtagify.data.Purchase>) {
            a_2.a("onPurchasesUpdated, size: ${purchaseList.size}")
            purchaseList.forEach { purchase ->

                a_2.a("purchase token ${purchase.purchaseToken}")

                handlePurchase(purchase)
            }
            if (purchaseList.isNotEmpty()) {

            }
        }

        override fun onConsumeFinished(token: String, result: Int) {
            a_2.a("Consumption finished. Purchase token: $token, result: $result")

            // Only result 0 grants hashtags. Other results are just logged.
            if (result == 0) {

                // If no record has this token, or its count is null, nothing is credited, logged
                // or refreshed.
                Realm.getDefaultInstance().where(Purchase::class.java).equalTo("token", token).findFirst()?.let { purchase ->
                    purchase.additionalCount?.let { count ->
                        HashtagQuotas.quota.addExtraHashtags(activity!!, count)
                        Bundle().apply {
                            putString("sku", purchase.sku)
                            // The screen is always reported as "home", whichever subclass is
                            // hosting.
                            putString("screen", "home")
                            putString("status", "purchased")
                        }.let {
                            Analytics.instance.logEvent(activity!!, "donate", it)
                        }
                        refreshUI()
                    }
                }
            }
            a_2.a("End consumption flow.")
        }

        override fun onError(errorCode: Int) {
            onBillingManagerError(errorCode)
        }

        override fun onSetupFinished() {
            val products = b_2.c(
                    HashtagQuotas.quota.secondTagSet
            )

            onBillingManagerSetupFinished(billingManager, products)
        }
    }
}
