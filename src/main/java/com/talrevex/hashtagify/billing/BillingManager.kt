/*
 * Wraps a Play Billing client for one activity. The constructor starts the connection, and every
 * outcome comes back through BillingListener rather than as return values. Owned-purchase queries
 * and purchase-flow results both pass through onPurchasesUpdated, so the listener sees one shape
 * for queried and newly bought items. billingClientResponseCode is written by the connection
 * callbacks and read by getBillingClientResponseCode. destroy ends the connection only if the
 * client is ready.
 */
package com.talrevex.hashtagify.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import timber.log.Timber

/**
 * Connects the billing client on creation and reports to the listener: setup, owned and new
 * purchases, consumptions and errors (any response other than OK).
 */
class BillingManager(private val activity: Activity, private val billingListener: BillingListener) : PurchasesUpdatedListener {

    /**
     * onConsumeFinished gets the token first and the code second, the reverse of consumeAsync's
     * callback order.
     */
    interface BillingListener {
        fun onSetupFinished()
        fun onPurchasesUpdated(purchaseList: List<Purchase>)
        fun onConsumeFinished(token: String, result: Int)
        fun onBillingError(errorCode: Int)
    }

    /**
     * Registers this object as the PurchasesUpdatedListener, so purchases started by
     * launchPurchaseFlow come back to onPurchasesUpdated below.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(activity).setListener(this).build()

    /**
     * Response of the last connection attempt; disconnected until setup finishes.
     */
    private var billingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED

    init {
        // On OK the listener hears onSetupFinished and then at once receives the owned purchases;
        // any other code goes to onBillingError. A disconnect only resets the stored code, with no
        // reconnect and no listener call.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                Timber.d("Billing setup finished, response: %s", responseCode)
                billingClientResponseCode = responseCode
                if (responseCode == BillingClient.BillingResponse.OK) {
                    billingListener.onSetupFinished()
                    queryPurchases()
                } else {
                    billingListener.onBillingError(responseCode)
                }
            }

            override fun onBillingServiceDisconnected() {
                billingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED
            }
        })
    }

    /**
     * OK after a good setup; SERVICE_DISCONNECTED before setup finishes or after the service
     * drops.
     */
    fun getBillingClientResponseCode(): Int {
        return billingClientResponseCode
    }

    /**
     * Reports the owned in-app purchases through onPurchasesUpdated.
     */
    fun queryPurchases() {
        // This query returns directly. Passing its result through onPurchasesUpdated gives it the
        // same OK/error split as a live purchase.
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        onPurchasesUpdated(result.responseCode, result.purchasesList)
    }

    fun querySkuDetails(itemType: String, skuList: List<String>, listener: SkuDetailsResponseListener) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build()
        // The details go straight to the caller's listener, not to BillingListener.
        billingClient.querySkuDetailsAsync(params, listener)
    }

    fun launchPurchaseFlow(sku: String, billingType: String) {
        val params = BillingFlowParams.newBuilder().setSku(sku).setType(billingType).build()
        // Only a failure to start the flow is reported here. The purchase's own outcome arrives
        // later through onPurchasesUpdated.
        val responseCode = billingClient.launchBillingFlow(activity, params)
        if (responseCode != BillingClient.BillingResponse.OK) {
            billingListener.onBillingError(responseCode)
        }
    }

    fun consumePurchase(purchaseToken: String) {
        billingClient.consumeAsync(purchaseToken) { responseCode, token ->
            billingListener.onConsumeFinished(token, responseCode)
        }
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            // A null list on OK becomes an empty list, so the listener never receives null.
            billingListener.onPurchasesUpdated(purchases ?: emptyList())
        } else {
            billingListener.onBillingError(responseCode)
        }
    }

    fun destroy() {
        // Skipped when the client is not ready, for example after a failed setup.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }
}
