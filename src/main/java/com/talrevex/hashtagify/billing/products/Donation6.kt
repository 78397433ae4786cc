/*
 * Sixth donation product, with a fixed INAPP sku and a hashtag bonus from the remote config field
 * donation6. Companion and instance report the same sku and bonus.
 */
package com.talrevex.hashtagify.billing.products

import com.talrevex.hashtagify.billing.BillingManager
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.android.billingclient.api.BillingClient

class Donation6(billingManager: BillingManager, price: String?) : DonationProduct(billingManager, price) {
    override fun getAdditionalCount(): Int {
        return additionalCount
    }

    companion object Donation6Companion {

        private var sku = "hashtagify.donation.6"
        /**
         * Evaluated once on companion initialisation, so remote config updates after that are not
         * picked up.
         */
        private val additionalCount = RemoteConfigManager().getDonationHashtagCount().donation6

        fun getDefaultSku(): String {
            return sku
        }

        fun getDefaultAdditionalCount(): Int {
            return additionalCount
        }
    }

    override fun getSku(): String {
        return sku
    }

    override fun getType(): String {
        return BillingClient.SkuType.INAPP
    }

}
