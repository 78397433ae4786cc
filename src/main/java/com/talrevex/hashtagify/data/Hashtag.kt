/*
 * Realm model for a single hashtag with a numeric id and a title. It is parcelled by hand so that
 * a null id survives the round trip.
 */
package com.talrevex.hashtagify.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
@SuppressLint("ParcelCreator")
open class Hashtag(

        @PrimaryKey
        var id: Long? = null,
        var title: String? = null

) : Parcelable, RealmModel {

    final override fun describeContents(): Int {
        return 0
    }

    final override fun writeToParcel(parcel: Parcel, flags: Int) {

        // A presence flag comes before the id. A null id writes only 0, while id 42 writes 1 and
        // then 42. The title always follows.
        when (id) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeLong(id!!)
            }
        }

        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<Hashtag> {

        override fun createFromParcel(parcel: Parcel): Hashtag {
            return Hashtag(
                    id = when (parcel.readInt()) {
                        0 -> null

                        else -> parcel.readLong()
                    },
                    title = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Hashtag?> {
            return arrayOfNulls(size)
        }
    }
}
