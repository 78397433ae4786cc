/*
 * Upgrades an older Realm file to schema version 4, running one step per version in order. Each
 * step checks a running version counter, changes the dynamic schema and then raises the counter,
 * so the following steps fire in the same call. A file at version 1 therefore gets the Tag,
 * Purchase and isBanned steps.
 */
package com.talrevex.hashtagify.data.utils

import com.talrevex.hashtagify.data.Category
import com.talrevex.hashtagify.data.Purchase
import com.talrevex.hashtagify.data.Tag

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

import java.util.Date

class Migration : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        // Each step upgrades the schema by one version, so steps run one after another
        var version = oldVersion

        if (version == 0L) {
            schema.create(Category::class.java.simpleName)
                .addField("id", String::class.java)
                .addField("name", String::class.java)
                .addRealmListField("tags", String::class.java)
                .addRealmListField(
                    "subCategories",
                    schema.get(Category::class.java.simpleName)!!
                )
            version++
        }
        if (version == 1L) {
            schema.create(Tag::class.java.simpleName)
                .addField("name", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("count", Int::class.java)
                .addField("updatedAt", Date::class.java)
            version++
        }
        if (version == 2L) {
            schema.create(Purchase::class.java.simpleName)
                .addField("token", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("createdAt", Date::class.java, FieldAttribute.REQUIRED)
                .addField("sku", String::class.java, FieldAttribute.REQUIRED)
                .addField("type", String::class.java, FieldAttribute.REQUIRED)
                .addField("additionalCount", Int::class.java)
                .setNullable("additionalCount", true)
            version++
        }
        if (version == 3L) {
            // This last step reaches version 4 and needs no increment, and the safe call skips it
            // if the schema returns no Tag class.
            schema[Tag::class.java.simpleName]?.addField("isBanned", Boolean::class.java)
        }
    }
}
