// Stand-in for Realm's FieldAttribute (io.realm): attributes of a field added in a migration.
package io.realm

enum class FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
