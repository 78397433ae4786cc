/*
 * A Parceler for nullable RealmLists of strings that delegates to writeRealmListString and
 * readRealmListString, so both directions use the flag, size, elements layout.
 */
package com.talrevex.hashtagify.data.parcelers

import android.os.Parcel

import kotlinx.android.parcel.Parceler

import io.realm.RealmList

interface RealmListStringParceler : Parceler<RealmList<String>?> {
    override fun create(parcel: Parcel): RealmList<String>? = parcel.readRealmListString()

    override fun RealmList<String>?.write(parcel: Parcel, flags: Int) {
        parcel.writeRealmListString(this)
    }
}
