/*
 * Lists hashtags, one row each. At bind time each row looks up its Tag by name in the default
 * Realm and shows one of three states. An error with no stored tag shows a retry button, a stored
 * tag shows its count or a banned label, and anything else shows a progress spinner. Error flags
 * sit in a list parallel to the data source. setErrorAtIndex changes one flag and redraws only
 * that row. The retry button passes the row's hashtag to the click callback given to the
 * constructor.
 */
package com.talrevex.hashtagify.ui.popularity

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.talrevex.ankit.views.custom.ANButton
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.ResourceIds.Id
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.shared.AppDelegate
import com.talrevex.hashtagify.shared.resolveColor
import com.talrevex.hashtagify.utils.HashtagHelper
import io.realm.Realm

class PopularityAdapter(private val clickListener: (String) -> Unit): RecyclerView.Adapter<PopularityAdapter.DetailViewHolder>() {


    class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        /**
         * A Realm instance is opened and closed on every bind. The fields of element are read only
         * before close, because Realm objects cannot be used after their instance is closed.
         */
        fun bind(item: String, isError: Boolean, clickListener: (String) -> Unit) {

            val realmInstance = Realm.getDefaultInstance()
            val element = realmInstance.where(Tag::class.java).equalTo("name", item).findFirst()

            val context = itemView.findViewById<TextView>(Id.tvPopularity).context

            // A stored tag takes precedence over the error flag, so the retry state appears only
            // when no record exists.
            if (isError && element == null) {
                HashtagHelper.setRightIconTinted(itemView.findViewById<ANButton>(Id.btCancel), R.drawable.ic_retry, R.color.colorRed)

                itemView.findViewById<ProgressBar>(Id.progressBar).visibility = View.GONE

                itemView.findViewById<ANButton>(Id.btCancel).visibility = View.VISIBLE
                itemView.findViewById<TextView>(Id.tvPopularity).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(Id.tvHashtag).setTextColor(context.resolveColor(R.color.colorTextItemSection))
            } else if (element != null) {

                if (!element.isBanned) {
                    // The plural form is chosen by element.count, and countFormatted() fills the
                    // format. For example, a count of 1 picks the "one" quantity in English.
                    itemView.findViewById<TextView>(Id.tvPopularity)
                        .text = AppDelegate.pluralResources.getQuantityString(R.plurals.popularity_item_count_formatted_title, element.count, element.countFormatted())
                    itemView.findViewById<TextView>(Id.tvPopularity).setTextColor(context.resolveColor(R.color.colorTextItemSection))
                    itemView.findViewById<TextView>(Id.tvHashtag)
                        .setTextColor(context.resolveColor(R.color.colorTextItemSection))
                } else {
                    itemView.findViewById<TextView>(Id.tvPopularity)
                        .text = context.getString(R.string.popularity_item_count_banned)
                    itemView.findViewById<TextView>(Id.tvPopularity).setTextColor(context.resolveColor(R.color.colorRed))
                    itemView.findViewById<TextView>(Id.tvHashtag).setTextColor(context.resolveColor(R.color.colorRed))
                }

                itemView.findViewById<ProgressBar>(Id.progressBar).visibility = View.GONE
                itemView.findViewById<ANButton>(Id.btCancel).visibility = View.GONE
                itemView.findViewById<TextView>(Id.tvPopularity).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ANButton>(Id.btCancel).visibility = View.GONE
                itemView.findViewById<ProgressBar>(Id.progressBar).visibility = View.VISIBLE
                itemView.findViewById<TextView>(Id.tvPopularity).visibility = View.INVISIBLE
            }
            realmInstance.close()

            // For example, item "cats" is shown as "#cats".
            itemView.findViewById<TextView>(Id.tvHashtag).text = "#$item"

            // The listener is attached in every state, but btCancel is visible only in the error
            // state.
            itemView.findViewById<ANButton>(Id.btCancel).setOnClickListener {
                clickListener.invoke(item)
            }
        }
    }

    private var mDataSource : List<String>? = null

    // One error flag per item of mDataSource
    private var mErrorSource : MutableList<Boolean>? = mutableListOf()

    /**
     * This appends one false flag per item to whatever flags already exist, then redraws every
     * row.
     */
    fun setDataSource(dataSource: List<String>) {
        mDataSource = dataSource
        dataSource.forEach {
            mErrorSource?.add(false)
        }
        notifyDataSetChanged()
    }

    /**
     * index must lie within mErrorSource, or set throws IndexOutOfBoundsException.
     */
    fun setErrorAtIndex(isError: Boolean, index: Int) {
        mErrorSource?.set(index, isError)
        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_popularity_hashtag, parent, false).run {
            DetailViewHolder(this)
        }
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {

        // getItemCount returns 0 until setDataSource runs, so binding only happens once
        // mDataSource is set.
        val item = mDataSource!![position]

        holder.bind(item, mErrorSource!![position], clickListener)
    }

    override fun getItemCount(): Int {
        return mDataSource?.size ?: 0
    }

    /**
     * This throws if called before setDataSource.
     */
    fun getItem(position: Int): String {
        return mDataSource!![position]
    }

}
