/*
 * Holds seven integer counts, one per donation key. Gson fills them from JSON through the
 * SerializedName names, and a key absent from the JSON leaves its count at 0.
 */
package com.talrevex.hashtagify.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class DonationHashtagCount : Parcelable {

    @SerializedName("hashtagify.donation.1")
    var donation1: Int = 0
    @SerializedName("hashtagify.donation.2")
    var donation2: Int = 0
    @SerializedName("hashtagify.donation.3")
    var donation3: Int = 0
    @SerializedName("hashtagify.donation.4")
    var donation4: Int = 0
    @SerializedName("hashtagify.donation.5")
    var donation5: Int = 0
    @SerializedName("hashtagify.donation.6")
    var donation6: Int = 0
    @SerializedName("hashtagify.donation.7")
    var donation7: Int = 0

    final override fun describeContents(): Int {
        return 0
    }

    final override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    companion object CREATOR : Parcelable.Creator<DonationHashtagCount> {

        /**
         * Reads nothing from the parcel, matching writeToParcel, and returns a new instance with
         * every count at its default of 0.
         */
        override fun createFromParcel(parcel: Parcel): DonationHashtagCount {
            return DonationHashtagCount()
        }

        override fun newArray(size: Int): Array<DonationHashtagCount?> {
            return arrayOfNulls(size)
        }
    }
}
