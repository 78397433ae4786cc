/*
 * Checks the data layer without any UI. Models are written to an Android Parcel followed by a
 * marker string, and read back to confirm that fields, nullable ids and null versus empty lists
 * survive and that the read consumes exactly what was written. Store files in the layout of each
 * older schema version are written into separate directories and opened with the app's Realm
 * configuration, which must raise each one to version 4 with the expected schema and keep its
 * stored objects. A last test pins what the data-binding mapper returns for unknown layouts, ids
 * and views.
 */
package com.talrevex.hashtagify

import android.content.ContextWrapper
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talrevex.hashtagify.data.Category
import com.talrevex.hashtagify.data.Hashtag
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.data.utils.AppRealmConfiguration
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataTest {

    /**
     * Builds an unmanaged RealmList from the given items.
     */
    private fun <T> realmList(vararg items: T) = RealmList<T>().apply { addAll(items) }

    /**
     * Writes the value and then a marker string, rewinds to the start and reads both back. The
     * marker only comes back intact if the parcelable read consumed exactly the bytes the write
     * produced: reading too much or too little would shift it. The parcel is recycled even when an
     * assertion or a read throws.
     */
    private fun <T : Parcelable> roundTrip(value: T, after: String = "end"): Pair<T, String?> {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(value, 0)
            parcel.writeString(after)
            parcel.setDataPosition(0)
            // The value's own class loader lets readParcelable find the model's CREATOR.
            return parcel.readParcelable<T>(value.javaClass.classLoader)!! to parcel.readString()
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun modelsSurviveAParcel() {
        // The second hashtag has a null id, which checks that a missing id stays null through the
        // parcel instead of becoming 0.
        val group = HashtagGroup(7L, "Beach", "FAVORITES", realmList(Hashtag(1L, "sun"), Hashtag(null, "sea")), Date(1000L), "p.png")
        val (copy, rest) = roundTrip(group)
        assertEquals("end", rest)
        assertEquals(listOf(7L, "Beach", "FAVORITES", Date(1000L), "p.png"), listOf(copy.id, copy.title, copy.type, copy.createdAt, copy.imagePath))
        assertEquals(listOf(1L, null), copy.hashtags!!.map { it.id })
        assertEquals("#sun #sea ", copy.hashtagsToString())
        // A missing list stays missing and an empty one stays empty.
        assertNull(roundTrip(HashtagGroup(hashtags = null)).first.hashtags)
        val empty = roundTrip(HashtagGroup(hashtags = realmList())).first
        assertTrue(empty.hashtags!!.isEmpty() && empty.id == null)

        // The sub-category is parcelled inside its parent, so the nested read must also leave the
        // following marker in place.
        val category = Category("travel", "Travel", realmList("trip", "beach"),
                realmList(Category("islands", "Islands", realmList("island"))))
        val (c, cRest) = roundTrip(category)
        assertEquals("end", cRest)
        assertEquals("#trip #beach ", c.hashtagsToString())
        val sub = c.subCategories!!.single()
        assertEquals(listOf("islands", "Islands", "#island "), listOf(sub.id, sub.name, sub.hashtagsToString()))
        assertNull(roundTrip(Category("x", tags = null)).first.tags)

        // A Tag carries nothing through a parcel (its popularity is read from storage); what
        // follows it is read intact.
        val (tag, tRest) = roundTrip(Tag().apply { name = "sun"; count = 5 })
        assertEquals("end", tRest)
        // The name is lost, yet the marker still reads "end", so the Tag writes and reads the same
        // number of bytes.
        assertNull(tag.name)
    }

    /** Opens the app's store in dir with the app's configuration; also returns the written file. */
    private fun openAppStore(dir: File): Pair<Realm, JsonObject> {
        val app = RuntimeEnvironment.getApplication()
        // Realm is initialised with a context whose files directory is the given one, so the
        // default configuration resolves its store file there. The finally block initialises Realm
        // again with the real application, so the override does not leak into the later iterations
        // or tests.
        Realm.init(object : ContextWrapper(app) {
            override fun getFilesDir() = dir
        })
        try {
            // Opening the default instance with the app's configuration is what runs the migration
            // on the file written beforehand.
            Realm.setDefaultConfiguration(AppRealmConfiguration.configuration())
            val realm = Realm.getDefaultInstance()
            // The store file is read back as JSON so the test can inspect the version and schema
            // that were written out.
            return realm to JsonParser.parseString(File(dir, "hashtagify.realm").readText()).asJsonObject
        } finally {
            Realm.init(app)
        }
    }

    @Test
    fun storesOfEachOlderSchemaMigrateToVersion4() {
        // The schema and objects each older version stored, in the Realm stand-in's file layout.
        val schemas = listOf(
                "",
                """"Category":{"id":{"type":"String"},"name":{"type":"String"},"tags":{"type":"RealmList<String>","nullable":false},"subCategories":{"type":"RealmList<Category>","nullable":false}}""",
                """"Tag":{"name":{"type":"String","primaryKey":true},"count":{"type":"int","nullable":false},"updatedAt":{"type":"Date"}}""",
                """"Purchase":{"token":{"type":"String","primaryKey":true},"createdAt":{"type":"Date","nullable":false},"sku":{"type":"String","nullable":false},"type":{"type":"String","nullable":false},"additionalCount":{"type":"int"}}""")
        val objects = listOf(
                "",
                """"com.talrevex.hashtagify.data.Category":[{"id":"travel","name":"Travel","tags":["trip"],"subCategories":[]}]""",
                """"com.talrevex.hashtagify.data.Tag":[{"name":"sun","count":5,"updatedAt":null}]""",
                "")
        // Version v stores the first v + 1 schema and object entries, with the empty ones dropped.
        // For example, version 0 has an empty schema and no objects; version 2 has Category and
        // Tag with one object each; version 3 adds the Purchase schema but no new object.
        for (version in 0..3) {
            val dir = File(RuntimeEnvironment.getApplication().filesDir, "v$version").apply { mkdirs() }
            val schema = schemas.take(version + 1).filter { it.isNotEmpty() }.joinToString(",")
            val data = objects.take(version + 1).filter { it.isNotEmpty() }.joinToString(",")
            File(dir, "hashtagify.realm").writeText("""{"version":$version,"schema":{$schema},"objects":{$data}}""")

            val (realm, stored) = openAppStore(dir)
            // Every starting version from 0 to 3 must end at version 4 with all three classes
            // present.
            assertEquals(4L, stored["version"].asLong)
            val s = stored["schema"].asJsonObject
            assertEquals(setOf("Category", "Tag", "Purchase"), s.keySet())
            assertEquals("RealmList<Category>", s["Category"].asJsonObject["subCategories"].asJsonObject["type"].asString)
            assertTrue(s["Tag"].asJsonObject["name"].asJsonObject["primaryKey"].asBoolean)
            // No older schema has isBanned, so the migration must add it as a boolean field on
            // Tag.
            assertEquals("boolean", s["Tag"].asJsonObject["isBanned"].asJsonObject["type"].asString)
            val purchase = s["Purchase"].asJsonObject
            // The version 3 entry gives additionalCount no nullable key, and after migration it
            // must be nullable, while sku stays non-null.
            assertTrue(purchase["additionalCount"].asJsonObject["nullable"].asBoolean)
            assertFalse(purchase["sku"].asJsonObject["nullable"].asBoolean)
            assertTrue(purchase["token"].asJsonObject["primaryKey"].asBoolean)

            // What was stored before is still there.
            assertEquals(if (version >= 1) "trip" else null, realm.where(Category::class.java).equalTo("id", "travel").findFirst()?.tags?.get(0))
            assertEquals(if (version >= 2) 5 else null, realm.where(Tag::class.java).equalTo("name", "sun").findFirst()?.count)
        }
    }

    @Test
    fun dataBinderMapperAnswersTheBindingRuntime() {
        // Unknown layout tags map to 0, BR id 0 maps to "_all" and no other id has a name.
        // activity_main gets no binder from either the single-view or the array overload, and
        // exactly one dependency is collected: the base adapters' mapper.
        val mapper = DataBinderMapperImpl()
        assertEquals(0, mapper.getLayoutId(null))
        assertEquals(0, mapper.getLayoutId("layout/activity_main_0"))
        assertEquals("_all", mapper.convertBrIdToString(0))
        assertNull(mapper.convertBrIdToString(1))
        assertNull(mapper.getDataBinder(null, View(RuntimeEnvironment.getApplication()), R.layout.activity_main))
        assertNull(mapper.getDataBinder(null, arrayOf<View>(), R.layout.activity_main))
        val dependencies = mapper.collectDependencies()
        assertEquals(1, dependencies.size)
        assertTrue(dependencies[0] is com.android.databinding.library.baseAdapters.DataBinderMapperImpl)
    }
}
