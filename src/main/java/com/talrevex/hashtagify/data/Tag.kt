/*
 * Holds a hashtag's name, usage count, banned flag and update time as a Realm object keyed by
 * name. Gson maps its exposed fields to JSON keys of the same names. HashtagGroup looks these
 * records up by name, ignoring case, to skip banned tags when adding suggestions.
 */
package com.talrevex.hashtagify.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.talrevex.hashtagify.shared.formatThousands
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date

@RealmClass
@SuppressLint("ParcelCreator")
open class Tag : RealmModel, Parcelable {

    @PrimaryKey
    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("count")
    var count: Int = 0

    @Expose
    @SerializedName("isBanned")
    var isBanned: Boolean = false

    @Expose
    @SerializedName("updatedAt")
    var updatedAt: Date? = null

    /**
     * Every Tag rebuilt from a parcel has default values: a null name, a count of 0, not banned
     * and a null updatedAt.
     */
    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            return Tag()
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Delegates to the shared formatThousands extension, which defines the exact output format.
     */
    fun countFormatted(): String {
        return count.formatThousands()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // No fields are written; createFromParcel returns an empty Tag.
    }
}
