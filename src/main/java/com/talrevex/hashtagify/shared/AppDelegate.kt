/*
 * Application class that sets up process-wide services during onCreate in a fixed order: the
 * Dagger injector, Realm and its default configuration, crash reporting and logging, then
 * Realm-dependent work (migration check, id generator, JSON import), a first-launch date
 * preference, remote config, and analytics user properties. Multidex is installed in
 * attachBaseContext, which runs before onCreate.
 */
package com.talrevex.hashtagify.shared

import android.content.Context
import android.util.Log
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.billing.HashtagQuotas
import com.talrevex.hashtagify.data.Purchase
import com.talrevex.hashtagify.data.utils.AppRealmConfiguration
import com.talrevex.hashtagify.data.utils.RealmImporter
import com.talrevex.hashtagify.utils.Analytics
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.HashtagHelper
import com.talrevex.hashtagify.utils.IdGenerator
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.talrevex.hashtagify.utils.getDate
import com.talrevex.hashtagify.utils.putDate
import com.crashlytics.android.Crashlytics

import com.h.a.a.a_2

import io.realm.Realm
import io.realm.exceptions.RealmMigrationNeededException

import java.util.Date

class AppDelegate : android.support.multidex.MultiDexApplication() {

    companion object {
        /**
         * Kept in the companion so screens can reach it through AppDelegate; reading it before
         * onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var injector: AppInjector
        lateinit var pluralResources: a_2
    }

    override fun onCreate() {
        super.onCreate()

        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        injector = DaggerAppInjector.builder()
            .appModule(AppModule(this))
            .build()
        injector.inject(this)

        Realm.init(this)
        // Realm.init must come before the default configuration is set, and both must come before
        // every getDefaultInstance call below.
        Realm.setDefaultConfiguration(AppRealmConfiguration.configuration())

        io.fabric.sdk.android.Fabric.with(this, Crashlytics())

        // Plant the release logging tree
        timber.log.Timber.plant(ReleaseTree())

        // Force Realm migration if there is any
        try {
            // Opening and closing an instance surfaces a pending schema migration at startup. The
            // exception is reported to Crashlytics instead of crashing, which is why Fabric is set
            // up before this step.
            Realm.getDefaultInstance().close()
        } catch (e: RealmMigrationNeededException) {
            Crashlytics.logException(e)
        }

        val realm = Realm.getDefaultInstance()

        // Initialize IdGenerator
        IdGenerator.getInstance().init(realm)

        RealmImporter.importFromJson(this, resources)

        try {
            // If either caught exception is thrown, its stack trace is printed and startup
            // continues; if the constructor was the one that threw, pluralResources stays
            // unassigned.
            pluralResources = a_2(resources)
            pluralResources.a(true)
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

        initUnlockDate()

        // Each line builds a new RemoteConfigManager. Settings and defaults are applied before
        // fetchAndActivate is requested.
        RemoteConfigManager().applySettings()
        RemoteConfigManager().setDefaults(R.xml.remote_config_defaults)
        RemoteConfigManager().fetchAndActivate()

        timber.log.Timber.d("FirebaseRemoteConfig HashtagCount: " + RemoteConfigManager().getAutoHashtagCount())
        timber.log.Timber.d("FirebaseRemoteConfig HashtagDelay: " + RemoteConfigManager().getAutoHashtagDelay())
        timber.log.Timber.d("FirebaseRemoteConfig DisplayAds: " + RemoteConfigManager().isDisplayAds())
        timber.log.Timber.d("FirebaseRemoteConfig AdsBannerCategoriesActivated: " + RemoteConfigManager().isAdsCategoriesBannerActivated())
        timber.log.Timber.d("FirebaseRemoteConfig AdsBannerDetailActivated: " + RemoteConfigManager().isAdsDetailBannerActivated())

        trackInstallInfo()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)

        // Secondary dex files must be loaded before any class in them is used, so this runs in
        // attachBaseContext, ahead of onCreate.
        android.support.multidex.MultiDex.install(this)
    }

    /**
     * Writes the current time only when no date is stored, so the first launch sets it and later
     * launches keep that value.
     */
    private fun initUnlockDate() {
        if (AppPreferences.getPreferences(this).getDate("HASHTAG_GENERATION_UNLOCK_AT_START_DATE") == null) {
            AppPreferences.getPreferences(this).putDate("HASHTAG_GENERATION_UNLOCK_AT_START_DATE", Date())
        }
    }

    private fun trackInstallInfo() {
        val realm = Realm.getDefaultInstance()
        // Counts every stored Purchase row. The realm is closed only after the size is read,
        // because Realm results cannot be used once their instance is closed.
        val purchases: List<Purchase>? = realm.where(Purchase::class.java).findAll()
        purchases?.let {
            Analytics.setUserProperty(this, "purchase_quantity", it.size.toString())
        }
        realm.close()
        HashtagQuotas.shouldRemoveAds(this)
        // Must run before getInstallerName is read on the next line.
        HashtagHelper.initialize(this)
        Analytics.setUserProperty(this, "install_source", HashtagHelper.getInstallerName(this))
    }

    /**
     * Release logging tree. Messages are not forwarded anywhere.
     */
    private class ReleaseTree : timber.log.Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return
            }
        }
    }
}
