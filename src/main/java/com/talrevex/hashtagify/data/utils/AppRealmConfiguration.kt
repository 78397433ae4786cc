/*
 * Builds the Realm configuration on its first request and caches it, so later callers share one
 * object that sets the file name, schema version 4 and the migration.
 */
package com.talrevex.hashtagify.data.utils

import io.realm.RealmConfiguration

object AppRealmConfiguration {

    private var realmConfiguration: RealmConfiguration? = null

    fun configuration(): RealmConfiguration {
        if (realmConfiguration == null)
            realmConfiguration = RealmConfiguration.Builder()
                .name("hashtagify.realm")
                .schemaVersion(4)
                .migration(Migration())
                .build()

        return realmConfiguration!!
    }
}
