// Stand-in for Realm's RealmMigrationNeededException (io.realm.exceptions): a stored file has an
// older schema version than its configuration and no migration was given.
package io.realm.exceptions

class RealmMigrationNeededException(val path: String, detailMessage: String) : RuntimeException(detailMessage)
