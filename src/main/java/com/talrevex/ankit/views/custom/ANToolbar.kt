/*
 * Replaces the Toolbar's own title with a single-line, ellipsized TextView. Every constructor adds
 * this view as a child, and the title setters write to it. Each onLayout centers the view
 * horizontally. On the first layout where the menu has items, a ToolbarWidthListener is attached
 * to the title view. Once the title is measured, that listener uses the cached screen width and
 * the companion accessors to narrow the title so it stays clear of the menu items' space.
 */
package com.talrevex.ankit.views.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.talrevex.ankit.R
import timber.log.Timber
import org.jetbrains.anko.dimen
import org.jetbrains.anko.px2sp

class ANToolbar : Toolbar {

    // Nullable, since the overrides below may run before this is initialized
    private var titleView: TextView? = TextView(context)
    /**
     * Keeps a color given through setTitleTextColor; initTitleView falls back to black while it is
     * null.
     */
    private var titleColor: Int? = null
    /**
     * Cleared on the first layout that sees a non-empty menu, so only one width listener is ever
     * registered.
     */
    private var pendingWidthAdjust = true
    private var screenWidth: Int = 0

    constructor(context: Context) : super(context) {
        initTitleView()
    }

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs) {
        initTitleView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initTitleView()
    }

    private fun getScreenSize(): Point {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }

    @SuppressLint("PrivateResource")
    private fun initTitleView() {
        // Cached once; ToolbarWidthListener reads it through getScreenWidth.
        screenWidth = getScreenSize().x
        titleView?.typeface = ResourcesCompat.getFont(context, R.font.googlesans_regular)
        if (titleColor == null) titleColor = ContextCompat.getColor(context, android.R.color.black)
        titleView?.setTextColor(titleColor!!)
        // The dimen is in pixels, while setTextSize(float) expects sp, hence the px2sp conversion.
        titleView?.setTextSize(context.px2sp(context.dimen(R.dimen.abc_text_size_title_material_toolbar)))
        titleView?.ellipsize = TextUtils.TruncateAt.END
        titleView?.setSingleLine()
        addView(titleView, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        Timber.d("onLayout")
        val toolbarWidth = width
        // Example: a toolbar 1080 px wide and a title 400 px wide give x = 340.
        titleView?.let { it.x = ((toolbarWidth - it.width) / 2).toFloat() }
        val menuSize = menu.size()
        Timber.d("menuSize: %s", menuSize)
        if (menuSize != 0 && pendingWidthAdjust) {
            pendingWidthAdjust = false
            val abSize = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
            // Each menu item's width is taken as the action bar height minus 16; an action bar of
            // 168 px gives 152.
            val itemWidth = abSize.getDimension(0, 0f).toInt() - 16
            abSize.recycle()
            titleView?.let {
                it.viewTreeObserver.addOnGlobalLayoutListener(
                        ToolbarWidthListener(it, this, menuSize, itemWidth))
            }
        }

    }

    override fun setTitle(charSequence: CharSequence?) {
        titleView?.text = charSequence
        // Requests a new layout so onLayout re-centers the title at its new width.
        requestLayout()
    }

    override fun setTitleTextColor(color: Int) {
        titleColor = color
        titleView?.setTextColor(color)
    }

    override fun setTitleTextAppearance(context: Context, resId: Int) {
        titleView?.setTextAppearance(context, resId)
    }

    override fun setTitle(resId: Int) {
        titleView?.setText(resId)
        requestLayout()
    }

    companion object {

        internal fun getTitleView(toolbar: ANToolbar): TextView? {
            return toolbar.titleView
        }

        internal fun getScreenWidth(toolbar: ANToolbar): Int {
            return toolbar.screenWidth
        }
    }

}
