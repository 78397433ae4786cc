/*
 * Keeps two values in app preferences: a running total of extra hashtags and a flag for whether
 * ads are still shown. shouldRemoveAds reads the flag, mirrors it as an analytics user property
 * and combines it with remote config. redeemAdRemoval uses that check to grant 10 hashtags and
 * clear the flag, so later calls grant nothing more.
 */
package com.talrevex.hashtagify.billing

import android.content.Context
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.utils.Analytics
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.talrevex.hashtagify.utils.getBoolean
import com.talrevex.hashtagify.utils.getInt
import com.talrevex.hashtagify.utils.putBoolean
import com.talrevex.hashtagify.utils.putInt
import io.strings.StringDecoder

@Suppress("unused")
class HashtagQuotas {

    companion object Quota {

        private val firstTagSet = arrayOf(StringDecoder.decodeString(108),
                StringDecoder.decodeString(109),
                StringDecoder.decodeString(110),
                StringDecoder.decodeString(111))

        private val secondTagSet = arrayOf(StringDecoder.decodeString(112),
                StringDecoder.decodeString(113),
                StringDecoder.decodeString(114),
                StringDecoder.decodeString(115),
                StringDecoder.decodeString(116),
                StringDecoder.decodeString(117),
                StringDecoder.decodeString(118))

        fun getSecondTagSet() = secondTagSet

        /**
         * The update reads, adds and writes back with no bound check, so a stored 3 plus 5 becomes
         * 8, and a negative argument lowers the total.
         */
        fun addExtraHashtags(context: Context, numberOfAdditionalNodes: Int) {

            val prefs = AppPreferences.getPreferences(context)

            val previousNodes = prefs.getInt(context, R.string.pref_additional_hashtags)
            val newExtraNodes = previousNodes + numberOfAdditionalNodes

            prefs.putInt(context, R.string.pref_additional_hashtags, newExtraNodes)

            timber.log.Timber.d(StringDecoder.decodeString(101), numberOfAdditionalNodes, newExtraNodes)
        }

        fun redeemAdRemoval(context: Context) {

            // Granting needs ads still on and remote config still showing ads; once pref_has_ads
            // is set false below, repeat calls grant nothing.
            if (shouldRemoveAds(context)) {
                addExtraHashtags(context, 10)

                Analytics.logEvent(context, StringDecoder.decodeString(104))

                val prefs = AppPreferences.getPreferences(context)

                prefs.putBoolean(context, R.string.pref_has_ads, false)
            }
        }

        fun shouldRemoveAds(context: Context?): Boolean {
            if (context != null) {
                val prefs = AppPreferences.getPreferences(context)
                // A missing preference counts as ads on.
                val hasAds = prefs.getBoolean(context, R.string.pref_has_ads, true)
                val status = StringDecoder.decodeString(105)
                val changed = if (!hasAds) StringDecoder.decodeString(106) else status

                // The user property is written on every call, including calls made only to test
                // eligibility.
                Analytics.setUserProperty(context, StringDecoder.decodeString(107), changed)

                // Remote config can force false even while the stored flag is still true.
                return hasAds && RemoteConfigManager().isDisplayAds()
            }

            return false
        }
    }
}
