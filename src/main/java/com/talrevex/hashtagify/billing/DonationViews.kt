/*
 * Connects the donation and remove-ads purchase UI to in-app product details that BillingManager
 * fetches. Both setup functions ask the manager for INAPP SkuDetails. Inside the asynchronous
 * callback, they turn each recognised sku into a BillingProduct that carries the store price. The
 * donation path fills a spinner with labels or prices and binds a button that buys the product at
 * the spinner's selected position. The remove-ads path either labels and binds its button or hides
 * it when no matching product comes back.
 */
@file:JvmName("DonationViews")

package com.talrevex.hashtagify.billing

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatSpinner
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import com.talrevex.hashtagify.billing.products.BillingProduct
import com.talrevex.hashtagify.billing.products.Donation1
import com.talrevex.hashtagify.billing.products.Donation2
import com.talrevex.hashtagify.billing.products.Donation3
import com.talrevex.hashtagify.billing.products.Donation4
import com.talrevex.hashtagify.billing.products.Donation5
import com.talrevex.hashtagify.billing.products.Donation6
import com.talrevex.hashtagify.billing.products.Donation7
import com.talrevex.hashtagify.billing.products.RemoveAdsProduct
import com.talrevex.hashtagify.utils.Analytics
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * All UI work happens in the asynchronous SkuDetails callback, so the spinner and button keep
 * their previous state until the query answers, and a null billingManager skips everything.
 */
fun setupDonationSpinner(billingManager: BillingManager?, context: Context?, catalog: List<String>, appCompatSpinner: AppCompatSpinner?, button: Button?, spinnerView: Int?, isHome: Boolean) {
    // A null layout falls back to the platform simple_spinner_item for the closed spinner.
    val spinnerViewFinal = spinnerView ?: android.R.layout.simple_spinner_item
    if (billingManager != null) {
        billingManager.querySkuDetails(BillingClient.SkuType.INAPP, catalog, object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
                timber.log.Timber.d("onSkuDetailsResponse")
                // A non-OK response code or a null list leaves the UI untouched and shows no
                // message.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    // For each SkuDetails, determine sku code and create product
                    val billingProducts = mutableListOf<BillingProduct>()
                    // Skus matching none of the seven donation defaults are dropped, and
                    // billingProducts follows the order of skuDetailsList, not the order of
                    // catalog.
                    skuDetailsList.forEach {
                        if (it.sku == Donation1.getDefaultSku()) {
                            billingProducts.add(Donation1(billingManager, it.price))
                        } else if (it.sku == Donation2.getDefaultSku()) {
                            billingProducts.add(Donation2(billingManager, it.price))
                        } else if (it.sku == Donation3.getDefaultSku()) {
                            billingProducts.add(Donation3(billingManager, it.price))
                        } else if (it.sku == Donation4.getDefaultSku()) {
                            billingProducts.add(Donation4(billingManager, it.price))
                        } else if (it.sku == Donation5.getDefaultSku()) {
                            billingProducts.add(Donation5(billingManager, it.price))
                        } else if (it.sku == Donation6.getDefaultSku()) {
                            billingProducts.add(Donation6(billingManager, it.price))
                        } else if (it.sku == Donation7.getDefaultSku()) {
                            billingProducts.add(Donation7(billingManager, it.price))
                        }
                    }

                    // Build the spinner texts: full label on the home screen, price otherwise
                    val donations = mutableListOf<String>()
                    for (product in billingProducts) {
                        // The home screen with a context shows the formatted donation label;
                        // anywhere else, or without a context, only the store price is shown.
                        val text: String?
                        if (isHome && context != null) {
                            text = product.getLabel(context)
                        } else {
                            text = product.getPrice()
                        }
                        // Only the price path can yield null here, since getPrice returns String?
                        // while getLabel returns String; null texts are not added.
                        if (text != null) {
                            donations.add(text)
                        }
                    }

                    // With a null context neither the adapter nor the click listener is set, even
                    // though products were built.
                    if (context != null) {
                        val adapter = ArrayAdapter(context, spinnerViewFinal, donations.toTypedArray())
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        appCompatSpinner?.adapter = adapter

                        // One Bundle serves every click: the screen key is fixed now, and the sku
                        // key is overwritten before each logged event.
                        val segmentParm = Bundle()
                        if (isHome) {
                            segmentParm.putString("screen", "home")
                        } else {
                            segmentParm.putString("screen", "donation")
                        }

                        button?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // With no products the button does nothing; otherwise the selected
                                // spinner position indexes billingProducts directly, so position 2
                                // buys the third matched product.
                                if (billingProducts.size != 0) {
                                    val product = billingProducts[appCompatSpinner!!.selectedItemPosition]
                                    segmentParm.putString("sku", product.getSku())
                                    // The purchase flow is launched before the analytics event is
                                    // logged.
                                    product.purchase()
                                    Analytics.logEvent(context, "donate_click", segmentParm)
                                }
                            }
                        })


                    }
                }
            }

        })
    }
}

/**
 * Delegates with a null layout, so the closed spinner uses android.R.layout.simple_spinner_item.
 */
fun setupDonationSpinnerDefault(billingManager: BillingManager?, context: Context?, catalog: List<String>, appCompatSpinner: AppCompatSpinner?, button: Button?, isHome: Boolean) {
    setupDonationSpinner(billingManager, context, catalog, appCompatSpinner, button, null, isHome)
}

/**
 * Queries only the remove-ads sku. An OK answer without that sku hides the button, while a failed
 * query, a null list or a null manager leaves it as it was.
 */
fun setupRemoveAdsButton(billingManager: BillingManager?, context: Context?, button: Button?) {
    if (billingManager != null) {
        billingManager.querySkuDetails(BillingClient.SkuType.INAPP, listOf(RemoveAdsProduct.getDefaultSku()),
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
                        timber.log.Timber.d("onSkuDetailsResponse")
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                            // For each SkuDetails, determine sku code and create product
                            val billingProducts = mutableListOf<BillingProduct>()
                            skuDetailsList.forEach {
                                if (it.sku == RemoveAdsProduct.getDefaultSku()) {
                                    billingProducts.add(RemoveAdsProduct(billingManager, it.price))
                                }
                            }

                            // Only index 0 is used, which is the first matching entry in
                            // skuDetailsList.
                            if (billingProducts.size != 0) {
                                // Without a context the button keeps its current text but still
                                // gets the purchase listener.
                                if (context != null) {
                                    button?.text = billingProducts[0].getLabel(context)
                                }
                                button?.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View?) {
                                        billingProducts[0].purchase()
                                    }
                                })
                            } else {
                                button?.visibility = View.GONE
                            }
                        }
                    }

                })
    }
}
