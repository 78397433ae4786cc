// Stand-in for Realm's Sort (io.realm): sort order of queries.
package io.realm

enum class Sort {
    ASCENDING,
    DESCENDING
}
