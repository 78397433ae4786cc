/*
 * Wraps Firebase Remote Config. Defaults come from an XML resource, values are fetched from the
 * server and then activated, and typed getters read flags for ads, sponsored content, automatic
 * hashtags and image recognition by fixed keys. setDefaults and applySettings configure the shared
 * instance that fetchAndActivate and every getter use. A getter returns whatever is active when it
 * is called, which stays the defaults until a fetch succeeds and is activated.
 */
package com.talrevex.hashtagify.utils

import com.talrevex.hashtagify.data.DonationHashtagCount
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import timber.log.Timber

class RemoteConfigManager {

    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    // how long config values are cached locally on the device
    private val fetchIntervalSeconds = 3600L

    private val autoHashtagCountKey = "auto_hashtag_count"
    private val autoHashtagDelayKey = "auto_hashtag_delay"
    private val donationHashtagCountKey = "donation_hashtag_count"
    private val displayAdsKey = "display_ads"
    private val adsVideoRandomPercentKey = "ads_video_random_percent"
    private val adsDetailBannerKey = "ads_detail_banner_activated"
    private val adsCategoriesBannerKey = "ads_categories_banner_activated"
    private val showSponsoredAppKey = "settings_show_sponsored_app"
    private val showSponsoredVideoKey = "settings_show_sponsored_video"
    private val imageRecognitionIsGoogleKey = "image_recognition_is_google"
    private val imageRecognitionMinConfidenceKey = "image_recognition_min_confidence"
    private val imageRecognitionIsGoogleForPurchasersKey = "image_recognition_is_google_for_purchasers"

    fun setDefaults(xmlID: Int) {
        remoteConfig.setDefaults(xmlID)
    }

    fun applySettings() {
        val configSettings = FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build()
        remoteConfig.setConfigSettings(configSettings)
    }

    fun fetchAndActivate() {
        // The fetch runs asynchronously and this method returns at once. Getters keep returning
        // the earlier active values until activateFetched runs in the listener.
        remoteConfig.fetch(fetchIntervalSeconds).addOnCompleteListener(object : OnCompleteListener<Void> {

            override fun onComplete(task: Task<Void>) {
                if (task.isSuccessful) {
                    Timber.d("Fetch Completed")
                    remoteConfig.activateFetched()
                } else {
                    Timber.d("Fetch Failed: ${task.exception}")
                }
            }
        })
    }

    fun getAutoHashtagCount(): Int {
        // The value is read as a double and truncated toward zero, so 12.9 becomes 12.
        return remoteConfig.getDouble(autoHashtagCountKey).toInt()
    }

    fun getAutoHashtagDelay(): Int = remoteConfig.getLong(autoHashtagDelayKey).toInt()

    fun getDonationHashtagCount() : DonationHashtagCount {
        // The stored value is a JSON string that a new Gson instance parses into
        // DonationHashtagCount; malformed JSON makes fromJson throw.
        return Gson().fromJson(remoteConfig.getString(donationHashtagCountKey), DonationHashtagCount::class.java)
    }

    fun isDisplayAds() : Boolean = remoteConfig.getBoolean(displayAdsKey)

    fun getAdsVideoRandomPercent() : Double = remoteConfig.getDouble(adsVideoRandomPercentKey)

    fun isAdsDetailBannerActivated() : Boolean = remoteConfig.getBoolean(adsDetailBannerKey)

    fun isAdsCategoriesBannerActivated() : Boolean = remoteConfig.getBoolean(adsCategoriesBannerKey)

    fun isShowSponsoredVideo() : Boolean = remoteConfig.getBoolean(showSponsoredVideoKey)

    fun isShowSponsoredApp() : Boolean = remoteConfig.getBoolean(showSponsoredAppKey)

    fun isImageRecognitionGoogle() : Boolean = remoteConfig.getBoolean(imageRecognitionIsGoogleKey)

    /**
     * The value is read as a double and narrowed to Float.
     */
    fun getImageRecognitionMinConfidence() : Float = remoteConfig.getDouble(imageRecognitionMinConfidenceKey).toFloat()

    fun isImageRecognitionGoogleForPurchasers() : Boolean = remoteConfig.getBoolean(imageRecognitionIsGoogleForPurchasersKey)
}
