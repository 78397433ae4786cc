/*
 * Extension functions that write a possibly null RealmList into a Parcel and read it back, one
 * pair for Parcelable models and one for strings. Both pairs use the same layout: an int presence
 * flag, then the size, then each element in order.
 */
package com.talrevex.hashtagify.data.parcelers

import android.os.Parcel
import android.os.Parcelable

import io.realm.RealmList
import io.realm.RealmModel

fun <T> Parcel.readRealmList(clazz: Class<T>): RealmList<T>? where T : RealmModel, T : Parcelable {
    val isNotNullCollection = readInt()
    if (isNotNullCollection <= 0) return null

    return RealmList<T>().apply {
        val size = readInt()

        for (i in 0 until size) {
            add(readParcelable<T>(clazz.classLoader))
        }
    }
}

fun <T> Parcel.writeRealmList(list: RealmList<T>?) where T : RealmModel, T : Parcelable {
    // A null list writes only 0, while a list of two items writes 1, then 2, then both items.
    writeInt(if (list != null) 1 else 0)

    list?.let {
        writeInt(list.size)
        list.forEach { writeParcelable(it, 0) }
    }
}

fun Parcel.writeRealmListString(list: RealmList<String>?) {
    writeInt(if (list != null) 1 else 0)

    list?.let {
        writeInt(list.size)
        list.forEach { writeString(it) }
    }
}

fun Parcel.readRealmListString(): RealmList<String>? {
    if (readInt() <= 0) return null

    return RealmList<String>().apply {
        for (i in 0 until readInt()) {
            add(readString())
        }
    }
}
