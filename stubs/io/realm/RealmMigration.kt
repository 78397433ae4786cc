// Stand-in for Realm's RealmMigration (io.realm): upgrades a stored schema to the configured version.
package io.realm

interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}
