/*
 * Checks hashtag rules and the settings that shape them in a fresh app. It covers HashtagHelper's
 * counting, validation, extraction, joining and remaining-time formatting, HashtagSettings'
 * convention lookup from preferences, and how HashtagGroup.addAdditionalHashtags fills a group
 * from categories. Preferences are written with commit(), so each value is in place before the
 * code under test reads it.
 */
package com.talrevex.hashtagify

import com.talrevex.hashtagify.data.Category
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.shared.HashtagSettings
import com.talrevex.hashtagify.shared.HashtagSettings.HashtagConvention
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.HashtagHelper
import com.talrevex.hashtagify.utils.IdGenerator
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HashtagRulesTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, since the preferences belong to the current test's application.
     */
    private val prefs get() = AppPreferences.getPreferences(app)

    @Test
    fun hashtagsAreMatchedCountedExtractedAndJoined() {
        // Bare "#" marks are not counted, leaving love, sun and sea: 3.
        assertEquals(3, HashtagHelper.countHashtags("Sunday #love, #sun\n#sea # #"))
        // "#a#b" counts as one hashtag, and extraction below turns it into "ab".
        assertEquals(1, HashtagHelper.countHashtags("#a#b"))
        assertEquals(0, HashtagHelper.countHashtags("no tags here"))
        assertTrue(HashtagHelper.isValidHashtag("sunset"))
        assertFalse(HashtagHelper.isValidHashtag(""))
        assertFalse(HashtagHelper.isValidHashtag("sun set"))
        assertEquals(listOf("love", "ab", "sea"), HashtagHelper.extractHashtags("#love #a#b text #sea"))
        // Joining prefixes each tag with "#" and ends each with a space; an empty list gives an
        // empty string.
        assertEquals("#love #sea ", HashtagHelper.joinHashtags(arrayListOf("love", "sea")))
        assertEquals("", HashtagHelper.joinHashtags(arrayListOf()))
    }

    @Test
    fun remainingTimeDropsOnlyLeadingZeroUnits() {
        // 90,061,000 ms is 86,400,000 + 3,600,000 + 60,000 + 1,000, one of each unit; the singular
        // "day" is used for one.
        assertEquals("1 day 1 h 1 min 1 s", HashtagHelper.formatRemainingTime(90061000, app))
        // Zero units after the first nonzero one are kept, as "0 h 0 min".
        assertEquals("2 days 0 h 0 min 5 s", HashtagHelper.formatRemainingTime(2 * 86400000L + 5000, app))
        assertEquals("1 h 0 min 0 s", HashtagHelper.formatRemainingTime(3600000, app))
        assertEquals("1 min 1 s", HashtagHelper.formatRemainingTime(61000, app))
        // Partial seconds are dropped: 59,999 ms gives 59 s, and under a second gives an empty
        // string.
        assertEquals("59 s", HashtagHelper.formatRemainingTime(59999, app))
        assertEquals("", HashtagHelper.formatRemainingTime(999, app))
    }

    @Test
    fun conventionFollowsTheSettingsArrayPosition() {
        val key = app.getString(R.string.pref_hashtag_convention)
        // With nothing stored, the convention is CONCATENATED.
        assertEquals(HashtagConvention.CONCATENATED, HashtagSettings.getHashtagConvention(app))
        val expected = listOf(HashtagConvention.SNAKE_CASE, HashtagConvention.CAMEL_CASE, HashtagConvention.CONCATENATED)
        // The stored value is the array entry itself, and its index decides the convention: 0
        // snake case, 1 camel case, 2 concatenated.
        app.resources.getStringArray(R.array.hashtagConvention).forEachIndexed { i, value ->
            prefs.edit().putString(key, value).commit()
            assertEquals(expected[i], HashtagSettings.getHashtagConvention(app))
        }
        // A value not in the array falls back to CONCATENATED.
        prefs.edit().putString(key, "Kebab case").commit()
        assertEquals(HashtagConvention.CONCATENATED, HashtagSettings.getHashtagConvention(app))
    }

    @Test
    fun extraHashtagsComeFromTheMatchingCategoryUpToTheMax() {
        // Stores max as a string, builds a group from the given tags and fills it, reading the
        // titles inside the transaction.
        fun group(max: Int, vararg tags: String): List<String?> {
            prefs.edit().putString(app.getString(R.string.pref_max_hashtags), max.toString()).commit()
            var titles: List<String?> = emptyList()
            Realm.getDefaultInstance().executeTransaction { realm ->
                val group = realm.createObject(HashtagGroup::class.java, IdGenerator.getInstance().nextId(HashtagGroup::class.java))
                tags.forEach { group.addHashtagToGroup(realm, it) }
                group.addAdditionalHashtags(realm, app)
                titles = group.hashtags!!.map { it.title }
            }
            return titles
        }
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.copyToRealmOrUpdate(Category("owls", "Owls", RealmList()))
            // The ban is stored as "grizzlybear", yet the category's "GrizzlyBear" is skipped, so
            // banned names match regardless of case.
            realm.copyToRealmOrUpdate(Category("bears", "Bears", RealmList<String>().apply { addAll(listOf("den", "GrizzlyBear", "paw", "cub")) }))
            realm.copyToRealmOrUpdate(Tag().apply { name = "grizzlybear"; isBanned = true })
        }

        // "owl" finds "Owls", which has no tags, so "bear" finds "Bears"; the banned tag is skipped.
        val filled = group(10, "owl", "bear")
        assertEquals(listOf("owl", "bear"), filled.take(2))
        assertEquals(setOf("den", "paw", "cub"), filled.drop(2).toSet())
        // The two given tags plus two of the bear extras reach the maximum of 4.
        assertEquals(4, group(4, "bear", "fur").size)
        // With no matching category, nothing is added.
        assertEquals(listOf("sunrise"), group(10, "sunrise"))
        assertEquals(emptyList<String>(), group(10))
        // A group already at the maximum gets no extras.
        assertEquals(listOf("bear", "a"), group(2, "bear", "a"))
    }
}
