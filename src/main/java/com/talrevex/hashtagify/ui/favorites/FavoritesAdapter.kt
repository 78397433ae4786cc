/*
 * Shows hashtag groups as RecyclerView rows and writes changes to the default Realm. A list is set
 * through setDataSource, and each row is bound by DetailViewHolder.bind, which fills in the title,
 * the joined hashtags, a relative creation time and a progress bar. The removeAt and insertAt
 * methods each open a Realm instance, run one transaction, close the instance, and then tell the
 * RecyclerView which single row changed. Tapping a row's copy button passes that row's group to
 * the click listener given to the constructor.
 */
package com.talrevex.hashtagify.ui.favorites

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrevex.ankit.views.custom.ANButton
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.data.Hashtag
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.shared.HashtagSettings
import com.talrevex.hashtagify.shared.applyGradientIcon
import com.talrevex.hashtagify.utils.IdGenerator
import com.talrevex.hashtagify.views.custom.TagProgressView
import com.relativetime.text.format.RelativeTimeFormatter
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.Realm
import io.realm.kotlin.deleteFromRealm
import java.util.Locale

class FavoritesAdapter(private val clickListener: (HashtagGroup) -> Unit) : RecyclerView.Adapter<FavoritesAdapter.DetailViewHolder>() {
    /**
     * This is null until setDataSource is called. getItemCount reports 0 while it is null, so the
     * !! reads in onBindViewHolder are only reached after a list has been set.
     */
    private var mDataSource: List<HashtagGroup>? = null

    /**
     * Replaces the whole list reference and redraws every row with no diffing, so scroll
     * animations for individual rows are lost.
     */
    fun setDataSource(dataSource: List<HashtagGroup>) {
        mDataSource = dataSource
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val cellForRow = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_hashtags, parent, false)
        return DetailViewHolder(cellForRow)
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        holder.bind(mDataSource!![position], clickListener)
    }

    override fun getItemCount(): Int {
        return mDataSource?.size ?: 0
    }

    fun getItem(position: Int): HashtagGroup {
        return mDataSource!![position]
    }

    /**
     * Deletes the group at this position from Realm inside a transaction and closes that instance
     * before notifying the row removal. The list reference itself is not edited here.
     */
    fun removeAt(position: Int) {
        mDataSource!![position].also { item ->
            val realmInstance = Realm.getDefaultInstance()
            realmInstance.executeTransaction { item.deleteFromRealm() }
            realmInstance.close()
        }
        notifyItemRemoved(position)
    }

    /**
     * Writes a new copy of item with fresh ids from IdGenerator instead of reinserting the
     * original object. The type is forced to FAVORITES whatever item's own type is, while the
     * title, createdAt and imagePath are copied over.
     */
    fun insertAt(item: HashtagGroup, position: Int) {
        val realmInstance = Realm.getDefaultInstance()
        realmInstance.executeTransaction {
            realmInstance.createObject(HashtagGroup::class.java,
                    IdGenerator.getInstance().nextId(HashtagGroup::class.java)).also { group ->
                group.title = item.title
                group.type = HashtagGroupType.FAVORITES.type
                group.createdAt = item.createdAt
                group.imagePath = item.imagePath

                // Each hashtag becomes a new Hashtag object with its own id, and only its title is
                // copied. If item.hashtags is null, this throws inside the transaction.
                item.hashtags!!.forEach {
                    realmInstance.createObject(Hashtag::class.java,
                            IdGenerator.getInstance().nextId(Hashtag::class.java)).also { hashtag ->
                        hashtag.title = it.title
                        group.hashtags!!.add(hashtag)
                    }
                }
            }
        }
        realmInstance.close()
        notifyItemInserted(position)
    }

    class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: HashtagGroup, clickListener: (HashtagGroup) -> Unit) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = item.title

            // Titles "a" and "b" become "#a #b ", keeping the trailing space. Locale.US keeps the
            // formatting the same on every device locale.
            var hashtags: String = ""
            item.hashtags!!.forEach { hashtag ->
                hashtags += String.format(Locale.US, "#%s ", hashtag.title)
            }
            itemView.findViewById<TextView>(R.id.tvHashtags).text = hashtags

            val button = itemView.findViewById<ANButton>(R.id.bCopy)
            val drawable: Drawable = ContextCompat.getDrawable(button.context, R.drawable.ic_copy_small)!!
            DrawableCompat.setTint(drawable, ContextCompat.getColor(button.context, R.color.colorSecondary))
            button.applyGradientIcon(R.drawable.ic_copy_small, R.color.colorSecondary, R.color.colorOrange)

            // Without a creation time, the date text is cleared.
            if (item.createdAt != null) {
                val tvCreatedAt = itemView.findViewById<TextView>(R.id.tvCreatedAt)
                tvCreatedAt.text = RelativeTimeFormatter().forContext(tvCreatedAt.context).format(item.createdAt)
            } else {
                itemView.findViewById<TextView>(R.id.tvCreatedAt).text = ""
            }
            // The bar shows the group's hashtag count against the maximum from HashtagSettings,
            // for example 12 of 30.
            val tagProgressView = itemView.findViewById<TagProgressView>(R.id.tagProgressView)
            tagProgressView.setMaxValue(HashtagSettings.getMaxHashtags(tagProgressView.context))
            tagProgressView.setProgress(item.hashtags!!.size)
            tagProgressView.setProgressBarWidth(R.dimen.progressbar_width)

            // The listener is set again on every bind, so a recycled row always reports the group
            // it currently shows.
            itemView.findViewById<ANButton>(R.id.bCopy).setOnClickListener {
                clickListener(item)
            }
            // The image view is hidden for every row, whatever imagePath holds.
            itemView.findViewById<CircleImageView>(R.id.ivImage).visibility = View.GONE
        }
    }
}
