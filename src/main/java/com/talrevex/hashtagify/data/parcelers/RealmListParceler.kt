/*
 * A generic Parceler that hands a nullable RealmList of Parcelable models to writeRealmList and
 * readRealmList. Implementers supply only the element class, whose class loader is used when
 * reading.
 */
package com.talrevex.hashtagify.data.parcelers

import android.os.Parcel
import android.os.Parcelable

import kotlinx.android.parcel.Parceler

import io.realm.RealmList
import io.realm.RealmModel

interface RealmListParceler<T : RealmModel> : Parceler<RealmList<T>?> where T : Parcelable {
    val clazz: Class<T>

    override fun create(parcel: Parcel): RealmList<T>? = parcel.readRealmList(clazz)

    override fun RealmList<T>?.write(parcel: Parcel, flags: Int) {
        parcel.writeRealmList(this)
    }
}
