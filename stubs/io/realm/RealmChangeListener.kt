// Stand-in for Realm's RealmChangeListener (io.realm): called after a commit changed the object.
package io.realm

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}
