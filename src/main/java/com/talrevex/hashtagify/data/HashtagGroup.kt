/*
 * Stores a titled group of hashtags as a Realm object that can also be passed through a Parcel.
 * The group's hashtags can be rendered as one space-separated string. The group can also be filled
 * up to the user's maximum with tags from a matching category. addAdditionalHashtags finds that
 * category through the recursive lookup and passes each unbanned candidate to addHashtagToGroup,
 * which creates a Hashtag in the caller's Realm. writeToParcel and createFromParcel must keep the
 * same field order.
 */
package com.talrevex.hashtagify.data

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.talrevex.hashtagify.data.parcelers.HashtagRealmListParceler
import com.talrevex.hashtagify.shared.HashtagSettings
import com.talrevex.hashtagify.utils.IdGenerator
import io.realm.Case
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date
import java.util.Locale

@RealmClass
@SuppressLint("ParcelCreator")
open class HashtagGroup(
    @PrimaryKey
    open var id: Long? = null,
    open var title: String? = null,
    open var type: String? = null,
    open var hashtags: RealmList<Hashtag>? = RealmList(),
    open var createdAt: Date? = null,
    open var imagePath: String? = null
) : RealmModel, Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the leading int tells
     * whether an id follows, so a null id survives the round trip.
     */
    companion object CREATOR : Parcelable.Creator<HashtagGroup> {
        override fun createFromParcel(parcel: Parcel): HashtagGroup {
            return HashtagGroup(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
                HashtagRealmListParceler.create(parcel),
                parcel.readSerializable() as Date?,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<HashtagGroup?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each title gets a "#" and a trailing space, so titles "a" and "b" give "#a #b " with the
     * final space kept; an empty list gives "".
     */
    fun hashtagsToString(): String {
        var res = ""

        hashtags!!.forEach {
            res += String.format(Locale.US, "#%s", it.title)
            res += " "
        }

        return res
    }

    /**
     * New Hashtag objects are created through addHashtagToGroup, so the caller must hold an open
     * write transaction on realm. Only the first matching category supplies candidates.
     */
    fun addAdditionalHashtags(realm: Realm, context: Context) {
        if (hashtags!!.size >= HashtagSettings.getMaxHashtags(context)) {
            return
        }

        if (hashtags!!.size >= 1) {
            val category = correspondingHashtagCategory(hashtags!!, 0, null)
            val additionalHashtags = category?.tags

            if (additionalHashtags != null) {
                // The category's list is shuffled in place, so which tags fit under the limit can
                // vary between calls.
                additionalHashtags.shuffle()

                additionalHashtags.forEach {
                    val tag = realm.where(Tag::class.java)
                        .equalTo("name", it, Case.INSENSITIVE)
                        .findFirst()

                    // A name with no Tag record is allowed; only a stored Tag marked banned,
                    // matched case-insensitively, is skipped.
                    if (tag == null || !tag.isBanned) {
                        // The limit is rechecked on each pass: with a maximum of 30 and 28
                        // hashtags, only the first two accepted candidates are added.
                        if (hashtags!!.size < HashtagSettings.getMaxHashtags(context)) {
                            addHashtagToGroup(realm, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the hashtags from index onward and returns the first category whose name equals a
     * title, or the title plus "s", ignoring case. A non-null category argument ends the
     * recursion, and null is returned once the index passes the end.
     */
    private fun correspondingHashtagCategory(hashtags: RealmList<Hashtag>, index: Int, category: Category?): Category? {
        if (category != null) {
            return category
        }

        if (index >= hashtags.size) {
            return null
        } else {
            val title = hashtags[index].title ?: ""
            // Opens its own default Realm for each lookup and closes it before recursing.
            val realm = Realm.getDefaultInstance()
            var match = realm.where(Category::class.java)
                .equalTo("name", title, Case.INSENSITIVE)
                .findFirst()

            if (match == null) {
                match = realm.where(Category::class.java)
                    .equalTo("name", title+"s", Case.INSENSITIVE)
                    .findFirst()
            }
            realm.close()

            // A category with an empty tag list counts as no match, so the search moves on to the
            // next hashtag; a category whose tag list is null is still returned.
            if (match != null && match.tags != null && match.tags!!.size == 0) {
                match = null
            }
            return correspondingHashtagCategory(hashtags, index + 1, match)
        }
    }

    fun addHashtagToGroup(realm: Realm, newHashtag: String) {
        val containsString = hashtags!!.any {
            // The duplicate check is case-sensitive, so "Cat" is added even when "cat" is already
            // present.
            it.title.equals(newHashtag)
        }
        if (!containsString) {
            val newHashtagObj = realm.createObject(Hashtag::class.java, IdGenerator.getInstance().nextId(Hashtag::class.java))
            newHashtagObj.title = newHashtag
            hashtags!!.add(newHashtagObj)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 and then the id, or only 0, matching the flag that createFromParcel reads
        // first.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(title)
        parcel.writeString(type)
        with(HashtagRealmListParceler) { hashtags.write(parcel, flags) }
        parcel.writeSerializable(createdAt)
        parcel.writeString(imagePath)

    }


}
