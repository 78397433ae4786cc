// Stand-in for Realm's Case (io.realm): string comparison mode of queries.
package io.realm

enum class Case {
    SENSITIVE,
    INSENSITIVE
}
