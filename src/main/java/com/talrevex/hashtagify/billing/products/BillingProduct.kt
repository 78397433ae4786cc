/*
 * Base for a purchasable item: subclasses give sku, type and label, while this class keeps the
 * store price and starts the purchase.
 */
package com.talrevex.hashtagify.billing.products

import android.content.Context
import com.talrevex.hashtagify.billing.BillingManager

abstract class BillingProduct(private var billingManager: BillingManager?, private val price: String?) {
    abstract fun getSku(): String
    abstract fun getType(): String
    abstract fun getLabel(context: Context):String

    fun getPrice(): String? {
        return price
    }

    /**
     * A null manager makes purchase a no-op.
     */
    open fun purchase() {
        billingManager?.launchPurchaseFlow(getSku(), getType())
    }
}
