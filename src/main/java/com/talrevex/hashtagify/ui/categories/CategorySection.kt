/*
 * Supplies one titled group of categories to a sectioned RecyclerView adapter. It binds a colored
 * header with an icon, then one row per category showing its name and hashtags. Each row styles
 * three buttons and forwards their taps to the listener callback. Tapping the row shows or hides a
 * detail panel with a short bounds animation, and the favorite tap also stores the category as a
 * Realm favorites group.
 */
package com.talrevex.hashtagify.ui.categories

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.data.Category
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.shared.applyGradientIcon
import com.talrevex.hashtagify.shared.applyGradientToFab
import com.talrevex.hashtagify.utils.CategoryIcons
import com.talrevex.hashtagify.utils.ColorPalette
import com.talrevex.hashtagify.utils.IdGenerator
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.TransitionManager
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection
import io.realm.Realm
import java.util.Date

/**
 * Rows are read from mDataSource by position, so the list order is the display order; the listener
 * gets the tapped category plus which control was tapped.
 */
class CategorySection(internal var title: String, private var mDataSource: List<Category>,
                      private var recyclerView: RecyclerView, private val listener: (Category, ClickAction) -> Unit) :
    StatelessSection(SectionParameters.builder()
        .itemResourceId(R.layout.item_category_section_item)
        .headerResourceId(R.layout.item_category_section_header)
        .build()) {


    /**
     * Tells the listener which control in a row produced the tap.
     */
    enum class ClickAction {
        COPY, FAVORITE, POPULARITY, ITEM
    }

    override fun getContentItemsTotal(): Int {
        return mDataSource.size
    }



    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return CategorySectionViewHolder(view)
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder {
        // The non-null assertion throws NullPointerException if the adapter passes a null view.
        return HeaderViewHolder(view!!)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as CategorySectionViewHolder
        // Position is relative to this section, so it indexes mDataSource directly.
        val item = mDataSource[position]

        itemHolder.tvTitle.text = mDataSource[position].name

        itemHolder.tvHashtags.text = item.hashtagsToString()


        itemHolder.btCopy.applyGradientIcon(R.drawable.ic_copy_small,
            R.color.colorSecondary, R.color.colorOrange)
        itemHolder.btFavorite.applyGradientToFab(R.color.colorSecondary, R.color.colorOrange)
        itemHolder.btPopularity.applyGradientToFab(R.color.colorSecondary, R.color.colorOrange)


        //start Actions for item
        itemHolder.btFavorite.setOnClickListener {
            // The listener runs before the favorite is written, so it sees the tap even if the
            // Realm write then fails.
            listener(item, ClickAction.FAVORITE)
            // Each tap writes a new group, so tapping twice on the same category stores two
            // favorites groups.
            addCategoryToFavorites(item)
        }
        itemHolder.btCopy.setOnClickListener {
            listener(item, ClickAction.COPY)
        }
        itemHolder.btPopularity.setOnClickListener {
            listener(item, ClickAction.POPULARITY)
        }

        itemHolder.rootView.setOnClickListener {
            // Read before changing visibility; a freshly inflated row whose panel starts GONE
            // expands on its first tap.
            val wasHidden = itemHolder.expandedView.visibility == View.GONE

            // animate the expand/collapse of the details view
            val transition = ChangeBounds()
            transition.setDuration(125)
            if (wasHidden) {
                itemHolder.expandedView.visibility = View.VISIBLE
            } else {
                itemHolder.expandedView.visibility = View.GONE
            }

            // Animating over the whole RecyclerView lets the rows below slide as this row changes
            // height.
            TransitionManager.beginDelayedTransition(recyclerView, transition)
            // The activated state follows the expanded state, so activated-state styling matches
            // the open panel.
            itemHolder.itemView.isActivated = wasHidden
        }

    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder?) {
        val holder = viewHolder as HeaderViewHolder
        val context: Context = holder.tvTitle.context

        val cardHeaderBackground = holder.container.background as GradientDrawable
        // The color is derived from the title alone, so a section keeps the same header color on
        // every bind.
        val color = ColorPalette.getDefaultPalette().colorFor(title)
        cardHeaderBackground.setColor(color)

        holder.tvTitle.text = title

        val icon = ContextCompat.getDrawable(context, CategoryIcons.getCategoryIcon(title))
        // An icon that fails to load is only skipped for tinting; passing null to the ImageView
        // clears any previous icon.
        if (icon != null)
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, R.color.colorWhite))
        holder.ivIcon.setImageDrawable(icon)
    }

    /**
     * Opens the default Realm and, in one transaction, creates a FAVORITES group titled with the
     * category name, stamped with the current time and holding each of its tags.
     */
    fun addCategoryToFavorites(category: Category) {

        val realm = Realm.getDefaultInstance()

        realm.executeTransaction(object: Realm.Transaction{
            override fun execute(realm: Realm) {
                // The primary key comes from IdGenerator for the HashtagGroup class rather than
                // from Realm.
                val group = realm.createObject(HashtagGroup::class.java, IdGenerator.getInstance().nextId(HashtagGroup::class.java))

                group.type = HashtagGroupType.FAVORITES.type
                group.title = category.name
                group.createdAt = Date()

                // A null tags list throws here inside the transaction, which Realm cancels before
                // rethrowing.
                for (hashtag in category.tags!!) {
                    group.addHashtagToGroup(realm, hashtag)
                }


            }
        })
        // Releases the instance opened by getDefaultInstance above.
        realm.close()
    }
}
