/*
 * Sends events and user properties to Firebase Analytics through static helpers on a class whose
 * constructor is private. Each helper wraps its work in a try that catches Exception and does
 * nothing, so a failed log is dropped and the caller never sees the exception.
 */
package com.talrevex.hashtagify.utils

import android.content.Context
import android.os.Bundle
import com.talrevex.hashtagify.shared.truncate
import com.google.firebase.analytics.FirebaseAnalytics

class Analytics private constructor() {

    companion object {
        fun logEvent(context: Context?, event: String, bundle: Bundle?) {
            try {
                // truncate all string params
                bundle?.let {
                    // Only String values are rewritten, through truncate(100) under the same key;
                    // numbers and other types stay as passed, and the caller's Bundle is changed
                    // in place.
                    for (key in bundle.keySet()) {
                        val value = bundle.get(key)
                        if (value is String)
                            bundle.putString(key, value.truncate(100))
                    }
                }
                // A null context makes the !! throw, which the catch swallows, so nothing is
                // logged; a null bundle is passed on as null.
                FirebaseAnalytics.getInstance(context!!).logEvent(event, bundle)
            } catch (e: Exception) {
            }
        }

        fun logEvent(context: Context?, event: String) {
            logEvent(context, event, null)
        }

        /**
         * @param screen screen the hashtags were copied from
         * @param category category of the copied hashtags, if any
         */
        fun logCopyHashtags(context: Context, screen: String, hashtags: String, category: String? = null) {
            try {
                // The count is taken from the full string before truncation, so it can be larger
                // than the 100-character hashtags value suggests.
                val length = HashtagHelper.countHashtags(hashtags)
                val bundle = Bundle()
                bundle.putString("hashtags", hashtags.truncate(100))
                bundle.putInt("count", length)
                bundle.putString("screen", screen)
                if (category != null) bundle.putString("category", category)
                FirebaseAnalytics.getInstance(context).logEvent("copy_hashtags", bundle)
            } catch (e: Exception) {
            }
        }


        /**
         * @param name name of the user property
         * @param value value of the user property, truncated to 36 characters
         */
        fun setUserProperty(context: Context?, name: String, value: String) {
            try {
                FirebaseAnalytics.getInstance(context!!).setUserProperty(name, value.truncate(36))
            } catch (e: Exception) {
            }
        }
    }
}
