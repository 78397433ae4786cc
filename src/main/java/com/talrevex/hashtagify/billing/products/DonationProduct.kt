/*
 * Gives every donation product one shared label, formatted from
 * generate_slidinguppanel_locked_spinner_item_text with the store price and the subclass's hashtag
 * bonus.
 */
package com.talrevex.hashtagify.billing.products

import android.content.Context
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.billing.BillingManager

abstract class DonationProduct(billingManager: BillingManager?, price: String?) : BillingProduct(billingManager, price) {
    abstract fun getAdditionalCount(): Int

    override fun getLabel(context: Context): String {
        return context.getString(R.string.generate_slidinguppanel_locked_spinner_item_text, getPrice(), getAdditionalCount())
    }
}
