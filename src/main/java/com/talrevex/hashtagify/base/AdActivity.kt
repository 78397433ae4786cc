package com.talrevex.hashtagify.base

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.talrevex.hashtagify.utils.Analytics
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.transitionseverywhere.TransitionManager
import timber.log.Timber
import java.util.Random

/**
 * An Activity that is responsible for lazy-loading different types
 * of AbMob Ads. Always inherit from it if you need to show an Ad in
 * your activity.
 * */
abstract class AdActivity: BaseActivity(), RewardedVideoAdListener {

    /**
     * Called when an ad is finished, or right away when no ad
     * is ready to be shown.
     *
     * @param param any Object that you want to get after the Ad is
     * finished.
     * */
    abstract fun onAdFinished(param: Any?)


    private val adMobBannerId = "ADMOB_BANNER_UNIT_ID"
    private val adMobVideoUnitId = "ADMOB_REWARDED_VIDEO_UNIT_ID"
    private val adMobInterstitialAdId = "ADMOB_INTERSTITIAL_UNIT_ID"
    private val adMobAppId = "ADMOB_APP_ID"

    private var bannerAdView: AdView ?= null
    private lateinit var rewardedVideoAd: RewardedVideoAd
    private lateinit var interstitialAd: InterstitialAd
    private var param: Any? = null



    /**
     * If Video Ad is loaded - show it to user.
     * Otherwise falls back to an interstitial ad.
     *
     * @param param any Object you want to receive
     * to mark this product and recognise it after the video is finished.
     * */
    fun showRewardAd(param: Any?) {
        this.param = param
        if (rewardedVideoAd.isLoaded) {
            rewardedVideoAd.show()
        } else if (interstitialAd.isLoaded) {
            interstitialAd.show()
        } else {
            //apparently no ads is ready to show
            onAdFinished(param)
        }
    }

    fun showInterstitialAd(param: Any?) {
        this.param = param
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        } else {
            //apparently no ads is ready to show
            onAdFinished(param)
        }
    }

    fun showRandomAd(param: Any?) {
        this.param = param
        if (isRewardedAdLoaded) {
            showRewardAd(param)
        } else {
            showInterstitialAd(param)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileAds.initialize(this, adMobAppId)
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        rewardedVideoAd.setRewardedVideoAdListener(this)
        interstitialAd = InterstitialAd(this)
        interstitialAd.setAdUnitId(adMobInterstitialAdId)
        interstitialAd.setAdListener(object: AdListener() {
            override fun onAdLoaded() {
                Timber.d("onAdLoaded")
            }
            override fun onAdFailedToLoad(errorCode: Int) {
                Timber.d("onAdFailedToLoad")
            }

            override fun onAdOpened() {
                Timber.d("onAdOpened")
                val bundle = Bundle()
                bundle.putString("ad_type", "interstitial")

                Analytics.logEvent(this@AdActivity, "ads_shown", bundle)
            }
            // Leaving the app is followed by onAdClosed when the user comes back and closes the
            // ad, which finishes it.
            override fun onAdLeftApplication() {
                Timber.d("onAdLeftApplication")
            }
            override fun onAdClosed() {
                Timber.d("onAdClosed")
                onAdFinished(param)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        rewardedVideoAd.pause(this)
    }

    override fun onResume() {
        super.onResume()
        rewardedVideoAd.resume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        rewardedVideoAd.destroy(this)
        bannerAdView?.destroy()
    }

    private var isRewardedAdLoaded = true
    fun getBiasedRandom(percent: Double): Boolean {
        return Random().nextInt(100) <= percent
    }


     fun preloadRandomAds() {
        val isThisReward = getBiasedRandom(RemoteConfigManager().getAdsVideoRandomPercent())

        if (isThisReward) {
            isRewardedAdLoaded = true
            preloadRewardedVideoAd()
        } else {
            isRewardedAdLoaded = false
            preloadInterstitialAd()
        }

    }

    /**
     * Loads AdMOb banner to the specified LinearLayout container.
     * @param adSize is the desired size from [AdSize] class
     * */
    fun loadBannerAd(adSize: AdSize, container: LinearLayout?, onAdLoaded: (Boolean) -> Unit) {
        if (container != null && container.childCount == 0) {
            bannerAdView = AdView(this)
            bannerAdView?.setAdSize(adSize)
            bannerAdView?.setAdUnitId(adMobBannerId)
            bannerAdView?.visibility = View.GONE
            container.addView(bannerAdView)
            val adRequest = AdRequest.Builder().build()
            bannerAdView?.loadAd(adRequest)
            bannerAdView?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    TransitionManager.beginDelayedTransition(container)
                    bannerAdView?.visibility = View.VISIBLE
                    onAdLoaded(true)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    onAdLoaded(false)
                }

                override fun onAdOpened() {
                }

                override fun onAdLeftApplication() {
                }

                override fun onAdClosed() {
                }
            })
        }
    }


    fun preloadInterstitialAd() {
        loadInterstitialAd()
    }

    fun preloadRewardedVideoAd(){
        loadRewardedVideoAd()
    }


    private fun loadRewardedVideoAd(){
        rewardedVideoAd.loadAd(adMobVideoUnitId, AdRequest.Builder().build())
    }

    private fun loadInterstitialAd(){
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun onRewardedVideoAdClosed() {
        Timber.d("onRewardedVideoAdClosed")
        onAdFinished(param)
    }

    // Followed by onRewardedVideoAdClosed, which finishes the ad.
    override fun onRewardedVideoAdLeftApplication() {
        Timber.d("onRewardedVideoAdLeftApplication")
    }

    override fun onRewardedVideoAdLoaded() {
        Timber.d("onRewardedVideoAdLoaded")
    }

    override fun onRewardedVideoAdOpened() {
        Timber.d("onRewardedVideoAdOpened")
        val bundle = Bundle()
        bundle.putString("ad_type", "rewarded_video")

        Analytics.logEvent(this, "ads_shown", bundle)
    }

    override fun onRewardedVideoCompleted() {
        Timber.d("onRewardedVideoCompleted")
    }

    override fun onRewarded(reward: RewardItem) {
        Timber.d("onRewarded! currency: " + reward.type + " amount: " + reward.amount)
    }

    override fun onRewardedVideoStarted() {
        Timber.d("onRewardedVideoStarted")
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        Timber.d("onRewardedVideoAdFailedToLoad: ${errorCode}")
    }

}
