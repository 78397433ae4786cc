// Stand-in for Realm's RealmList (io.realm): a plain list of models or values; managed lists are
// the lists of the stored objects themselves.
package io.realm

open class RealmList<E> : ArrayList<E>() {

    /**
     * Deletes every model in the list from its store, then empties the list.
     */
    fun deleteAllFromRealm(): Boolean {
        forEach { if (it is RealmModel) RealmStore.ownerOf(it)?.delete(it) }
        val deleted = isNotEmpty()
        clear()
        return deleted
    }
}
