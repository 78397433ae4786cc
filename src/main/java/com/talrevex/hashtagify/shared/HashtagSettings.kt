/*
 * Reads the user's hashtag preferences and tracks whether the app version differs from the one
 * last stored. getMaxHashtags and getHashtagConvention only read; shouldImport is the one method
 * that writes, storing the version so that later calls return false.
 */
package com.talrevex.hashtagify.shared

import android.content.Context

import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.getIntStoredAsString
import com.talrevex.hashtagify.utils.getStringPref
import com.talrevex.hashtagify.utils.getStringPrefOrDefault
import com.talrevex.hashtagify.utils.putString

class HashtagSettings {
    companion object {
        /**
         * The value is stored as a string and parsed to an Int; the integer resource serves as the
         * default.
         */
        fun getMaxHashtags(context: Context): Int {
            return AppPreferences.getPreferences(context).getIntStoredAsString(context, R.string.pref_max_hashtags, R.integer.pref_max_hashtags_default)
        }

        fun getHashtagConvention(context: Context): HashtagConvention {
            val convention = AppPreferences.getPreferences(context).getStringPrefOrDefault(context, R.string.pref_hashtag_convention, R.string.settings_hashtag_convention_concat)
            // The stored label is matched by its position in the hashtagConvention array. Index 0
            // gives SNAKE_CASE, 1 gives CAMEL_CASE and 2 gives CONCATENATED. A label that is not
            // in the array (indexOf returns -1) also falls back to CONCATENATED.
            return when (context.resources.getStringArray(R.array.hashtagConvention).indexOf(convention)) {
                0 -> HashtagConvention.SNAKE_CASE
                1 -> HashtagConvention.CAMEL_CASE
                2 -> HashtagConvention.CONCATENATED
                else -> HashtagConvention.CONCATENATED
            }
        }

        private val currentVersion: String = "1.0.55"

        fun isVersionChanged(context: Context): Boolean {
            // This only reads: any stored value other than exactly "1.0.55" counts as a change,
            // and it keeps counting until shouldImport stores the new value.
            return currentVersion != AppPreferences.getPreferences(context).getStringPref(context, R.string.pref_app_version)
        }

        /**
         * True when the version changed; the current version is then stored, so categories
         * import once per version.
         */
        fun shouldImport(context: Context): Boolean {
            // A second call within the same version returns false, because the first call has
            // already stored currentVersion.
            if (isVersionChanged(context)) {
                AppPreferences.getPreferences(context).putString(context, R.string.pref_app_version, currentVersion)
                return true
            }
            return false
        }
    }

    enum class HashtagConvention {
        CAMEL_CASE, SNAKE_CASE, CONCATENATED
    }
}
