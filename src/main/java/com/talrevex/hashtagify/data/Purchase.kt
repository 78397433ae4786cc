/*
 * Records a purchase as a Realm object keyed by its token. By default the type is "inapp", the
 * creation time is now and the sku is empty. The object is made Parcelable by hand: writeToParcel
 * and createFromParcel handle the fields in one fixed order, and the optional count travels behind
 * a presence flag.
 */
package com.talrevex.hashtagify.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date

@RealmClass
@SuppressLint("ParcelCreator")
open class Purchase(
    @PrimaryKey
    open var token: String? = null,
    open var type: String = "inapp",
    open var createdAt: Date = Date(),
    open var sku: String = "",
    open var additionalCount: Int? = null
) : Parcelable, RealmModel {

    /**
     * Mirrors writeToParcel: a 0 flag yields a null additionalCount, and any other value means the
     * count follows.
     */
    companion object CREATOR : Parcelable.Creator<Purchase> {
        override fun createFromParcel(parcel: Parcel): Purchase {
            return Purchase(
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Date,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<Purchase?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(type)
        parcel.writeSerializable(createdAt)
        parcel.writeString(sku)
        // Writes 1 and then the value, or only 0, so a null count stays distinct from a count of
        // zero.
        if (additionalCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(additionalCount!!)
        } else {
            parcel.writeInt(0)
        }
    }

}
