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

@Suppress("unused")
class HashtagQuotas {

    companion object Quota {

        private val firstTagSet = arrayOf(io.c.a.a_2.a(108),
                io.c.a.a_2.a(109),
                io.c.a.a_2.a(110),
                io.c.a.a_2.a(111))

        private val secondTagSet = arrayOf(io.c.a.a_2.a(112),
                io.c.a.a_2.a(113),
                io.c.a.a_2.a(114),
                io.c.a.a_2.a(115),
                io.c.a.a_2.a(116),
                io.c.a.a_2.a(117),
                io.c.a.a_2.a(118))

        /**
         * The backing array itself is returned, so a caller that writes to it changes it for
         * everyone.
         */
        fun getSecondTagSet() = secondTagSet

        /**
         * Adds to the stored pref_additional_hashtags count instead of replacing it, e.g. 5 stored
         * plus 10 stores 15; a negative argument lowers it.
         */
        fun addExtraHashtags(context: Context, numberOfAdditionalNodes: Int) {

            val prefs = AppPreferences.instance.preferences(context)

            val previousNodes = prefs.getInt(context, R.string.pref_additional_hashtags)
            val newExtraNodes = previousNodes + numberOfAdditionalNodes

            prefs.putInt(context, R.string.pref_additional_hashtags, newExtraNodes)

            f.a.a_2.a(io.c.a.a_2.a(101), numberOfAdditionalNodes, newExtraNodes)
        }

        fun redeemAdRemoval(context: Context) {

            // The 10 extra hashtags and the cleared pref_has_ads happen only while shouldRemoveAds
            // is true. Once pref_has_ads is false, later calls grant nothing.
            if (shouldRemoveAds(context)) {
                addExtraHashtags(context, 10)

                Analytics.instance.logEvent(context, io.c.a.a_2.a(104))

                val prefs = AppPreferences.instance.preferences(context)

                prefs.putBoolean(context, R.string.pref_has_ads, false)
            }
        }

        /**
         * True only with a context, pref_has_ads still true (default true when unset), and remote
         * config enabling ads. An analytics event is logged on every call that has a context.
         */
        fun shouldRemoveAds(context: Context?): Boolean {
            if (context != null) {
                val prefs = AppPreferences.instance.preferences(context)
                val hasAds = prefs.getBoolean(context, R.string.pref_has_ads, true)
                val status = io.c.a.a_2.a(105)
                val changed = if (!hasAds) io.c.a.a_2.a(106) else status

                Analytics.instance.logEvent(context, io.c.a.a_2.a(107), changed)

                return hasAds && RemoteConfigManager().isDisplayAds()
            }

            return false
        }
    }
}
