/*
 * Single remove-ads INAPP product. Its sku is fixed in the companion so setupRemoveAdsButton can
 * query and match it before an instance exists. Its label formats
 * donations_remove_ads_button_title with the store price.
 */
package com.talrevex.hashtagify.billing.products

import android.content.Context
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.billing.BillingManager
import com.android.billingclient.api.BillingClient

class RemoveAdsProduct(billingManager: BillingManager, price: String?) : BillingProduct(billingManager, price) {
    companion object RemoveAdsProductCompanion {
        private val sku = "hashtagify.ads.remove"

        fun getDefaultSku(): String {
            return sku
        }
    }

    override fun getSku(): String {
        return sku
    }

    override fun getLabel(context: Context): String {
        return context.getString(R.string.donations_remove_ads_button_title, getPrice())
    }

    override fun getType(): String {
        return BillingClient.SkuType.INAPP
    }

}
