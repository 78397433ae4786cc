/*
 * Shows hashtag groups as RecyclerView rows and writes changes to them into the default Realm.
 * setDataSource hands over the list and refreshes every row. DetailViewHolder.bind fills each row:
 * the tags joined as "#tag " text, the relative creation time, the tag count measured against a
 * limit, and an image loaded by Glide. removeAt and insertAt each open a Realm instance, run one
 * transaction, close the instance, then notify the changed position.
 */
package com.talrevex.hashtagify.ui.home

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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.Realm
import io.realm.kotlin.deleteFromRealm
import java.util.Locale

class HomeAdapter(private val clickListener: (HashtagGroup) -> Unit) : RecyclerView.Adapter<HomeAdapter.DetailViewHolder>() {

    /**
     * Null until setDataSource runs; getItemCount then reports 0 so no row binds, but getItem and
     * removeAt expect it set.
     */
    private var mDataSource: List<HashtagGroup>? = null

    fun setDataSource(dataSource: List<HashtagGroup>) {
        this.mDataSource = dataSource
        // Every row is redrawn, since no diff against the old list is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        return DetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hashtags, parent, false))
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        holder.bind(mDataSource!![position], clickListener)
    }

    override fun getItemCount(): Int = mDataSource?.size ?: 0

    fun getItem(position: Int) = mDataSource!![position]

    fun removeAt(position: Int) {
        val item = mDataSource!![position]
        // Realm allows writes only inside a transaction, and the instance from getDefaultInstance
        // is closed afterwards to release it.
        val realm: Realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            item.deleteFromRealm()
        }
        realm.close()
        notifyItemRemoved(position)
    }

    // Stores a copy of the group and its hashtags as a new generated group
    fun insertAt(item: HashtagGroup, position: Int) {
        val realm: Realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            // Primary keys come from IdGenerator per class, so groups and hashtags draw ids from
            // separate sequences.
            val realmHashGroup = realm.createObject(HashtagGroup::class.java, IdGenerator.getInstance().nextId(HashtagGroup::class.java))
            realmHashGroup.title = item.title
            // The copy is typed GENERATED whatever type the source had, while createdAt and
            // imagePath carry over unchanged.
            realmHashGroup.type = HashtagGroupType.GENERATED.type
            realmHashGroup.createdAt = item.createdAt
            realmHashGroup.imagePath = item.imagePath
            // Each hashtag becomes a new Realm object holding only its title, appended in source
            // order.
            item.hashtags!!.forEach {
                val realmHashtag = realm.createObject(Hashtag::class.java, IdGenerator.getInstance().nextId(Hashtag::class.java))
                realmHashtag.title = it.title
                realmHashGroup.hashtags!!.add(realmHashtag)
            }
        }
        realm.close()
        notifyItemInserted(position)
    }

    class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: HashtagGroup, clickListener: (HashtagGroup) -> Unit) {

            // Titles food and travel give "#food #travel " with a trailing space; Locale.US keeps
            // the format the same on every device locale.
            var hashtagFullText = ""
            item.hashtags!!.forEach {
                hashtagFullText += String.format(Locale.US, "#%s ", it.title)
            }

            itemView.findViewById<TextView>(R.id.tvHashtags).text = hashtagFullText
            val drawable = ContextCompat.getDrawable(itemView.findViewById<ANButton>(R.id.bCopy).context, R.drawable.ic_copy_small)!!
            DrawableCompat.setTint(drawable, ContextCompat.getColor(itemView.findViewById<ANButton>(R.id.bCopy).context, R.color.colorSecondary))

            itemView.findViewById<ANButton>(R.id.bCopy)
                    .applyGradientIcon(R.drawable.ic_copy_small, R.color.colorSecondary, R.color.colorOrange)
            itemView.findViewById<TextView>(R.id.tvCreatedAt).text = RelativeTimeFormatter().forContext(itemView.findViewById<TextView>(R.id.tvCreatedAt).context).format(item.createdAt)
            // The bar's maximum is the limit from HashtagSettings and its progress is this group's
            // tag count, e.g. 12 of 30.
            itemView.findViewById<TagProgressView>(R.id.tagProgressView).setMaxValue(HashtagSettings.getMaxHashtags(itemView.findViewById<TagProgressView>(R.id.tagProgressView).context))
            itemView.findViewById<TagProgressView>(R.id.tagProgressView).setProgress(item.hashtags!!.size)
            itemView.findViewById<TagProgressView>(R.id.tagProgressView).setProgressBarWidth(R.dimen.progressbar_width)
            // Only the copy button calls the listener, passing the bound group.
            itemView.findViewById<ANButton>(R.id.bCopy).setOnClickListener { clickListener(item) }

            // The image is hidden when it cannot be loaded
            try {
                // getFileStreamPath treats imagePath as a file name in the app's private files
                // directory; dontAnimate shows the image without a transition.
                Glide.with(itemView.findViewById<CircleImageView>(R.id.ivImage)).load(itemView.findViewById<CircleImageView>(R.id.ivImage).context.getFileStreamPath(item.imagePath)).apply(RequestOptions().dontAnimate()).into(itemView.findViewById<CircleImageView>(R.id.ivImage))
                itemView.findViewById<CircleImageView>(R.id.ivImage).visibility = View.VISIBLE
            } catch (e: Exception) {
                itemView.findViewById<CircleImageView>(R.id.ivImage).visibility = View.GONE
            }
            // The title view is hidden on every row.
            itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        }
    }
}
