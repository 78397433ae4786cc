// Stand-in for Realm's RealmResults (io.realm): the result list of a query, run again after every
// commit (on the thread that made it, through its looper) so it stays live.
package io.realm

import android.os.Looper

class RealmResults<E : RealmModel> internal constructor(private val query: RealmQuery<E>) : ArrayList<E>() {

    internal val looper: Looper? = Looper.myLooper()

    init {
        refresh()
    }

    internal fun refresh() {
        val items = query.evaluate()
        clear()
        addAll(items)
    }
}
