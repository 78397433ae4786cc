// Stand-in for Realm's Kotlin extensions (io.realm.kotlin) on model objects.
package io.realm.kotlin

import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmStore

fun RealmModel.deleteFromRealm() {
    (RealmStore.ownerOf(this) ?: throw IllegalStateException("Object is not managed by a Realm or was deleted")).delete(this)
}

/**
 * False once a managed object has been deleted; an unmanaged object is always valid.
 */
fun RealmModel.isValid(): Boolean = RealmStore.isValid(this)

/**
 * The listener runs after each commit that changed the object (or deleted it), on the thread that
 * added it.
 */
fun <E : RealmModel> E.addChangeListener(listener: RealmChangeListener<E>) {
    (RealmStore.ownerOf(this) ?: throw IllegalArgumentException("Object is not managed by a Realm")).listen(this) {
        listener.onChange(this)
    }
}
