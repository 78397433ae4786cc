/*
 * Realm model for a named category that holds hashtag strings and nested subcategories. Parcelable
 * support is written by hand so instances can be passed between Android components.
 */
package com.talrevex.hashtagify.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.talrevex.hashtagify.data.parcelers.CategoryRealmListParceler
import com.talrevex.hashtagify.data.parcelers.StringRealmListParceler
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
@SuppressLint("ParcelCreator")
open class Category(

    @PrimaryKey
    var id: String? = null,

    var name: String? = null,
    var tags: RealmList<String>? = RealmList(),
    var subCategories: RealmList<Category>? = RealmList()

) : Parcelable, RealmModel {

    final override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written as id, name, tags and then subCategories. createFromParcel must read them
     * in exactly this order, and each list is delegated to its matching parceler.
     */
    final override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.name)
        with(StringRealmListParceler) { tags.write(parcel, flags) }
        with(CategoryRealmListParceler) { subCategories.write(parcel, flags) }
    }

    companion object CREATOR : Parcelable.Creator<Category> {

        override fun createFromParcel(parcel: Parcel): Category {
            return Category(
                    id = parcel.readString(),
                    name = parcel.readString(),
                    tags = StringRealmListParceler.create(parcel),
                    subCategories = CategoryRealmListParceler.create(parcel)
            )
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Builds one string in which each tag gets a # prefix and a trailing space. For example, tags
     * cat and dog give "#cat #dog ". An empty list gives an empty string, and a null tags list
     * throws.
     */
    fun hashtagsToString(): String {
        var hashTags = ""
        tags!!.forEach {
            hashTags += String.format("#%s", it) + " "
        }
        return hashTags
    }
}
