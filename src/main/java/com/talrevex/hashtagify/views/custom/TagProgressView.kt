/*
 * A compound LinearLayout that inflates a progress bar and a text line into itself and shows a
 * count against `maxValue` as a percentage bar and formatted text. The setters for max value,
 * string resource, counting mode and colour only store state or tint views. `setProgressAnimated`
 * reads that state on its next call, so configure the view before setting progress. Each call
 * converts the count to a percent and tints the bar red or green unless a colour was forced. It
 * then animates or sets the bar and formats the text. `previousProgress` carries the last percent
 * between calls.
 */
package com.talrevex.hashtagify.views.custom

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.ResourceIds
import com.talrevex.hashtagify.views.animation.ProgressBarAnimation

class TagProgressView: LinearLayout {

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    /**
     * Both shorter constructors delegate here, so the layout is inflated however the view is
     * created.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflateView(context)
    }

    private fun inflateView (context: Context) {
        // With attachToRoot set to true, the inflated children become this layout's own children,
        // which lets the `findViewById` calls on `this` reach `tvProgress` and `progressBar`.
        LayoutInflater.from(context).inflate(R.layout.view_tag_progress, this, true)
    }

    /**
     * Replaces the text's existing layout params. The top margin of 16 is in raw pixels, not dp.
     */
    fun applyTextLayout () {
        val textLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setMargins(0, 16, 0,0)
        }
        findViewById<TextView>(ResourceIds.Id.tvProgress).layoutParams = textLayoutParams
    }

    /**
     * The string resource is used as getString(textStringRes, shownValue), so it must accept one
     * integer format argument.
     */
    private var textStringRes: Int = R.string.item_hashtags_hashtags_left

    fun setTextStringRes (textStringRes: Int) {
        this.textStringRes = textStringRes
    }

    /**
     * While false, the text shows `maxValue` minus the count. Nothing in this class sets it back
     * to false.
     */
    private var countingUp: Boolean = false

    fun enableCountingUp () {
        countingUp = true
    }

    fun setTextColor (@ColorInt color: Int) {
        findViewById<TextView>(ResourceIds.Id.tvProgress).setTextColor(color)
    }

    /**
     * This is the divisor for the percent. With 0, the float division gives Infinity, or NaN for a
     * count of 0.
     */
    private var maxValue: Int = 30

    fun setMaxValue (maxValue: Int) {
        this.maxValue = maxValue
    }

    /**
     * Once this is true, setProgressAnimated no longer applies its red/green tint. Nothing clears
     * it.
     */
    private var colorSet: Boolean = false

    /**
     * Takes a colour resource id and resolves it here. Below Lollipop only `colorSet` changes,
     * which still turns off the automatic tinting.
     */
    fun setProgressColor (@ColorRes color: Int) {
        colorSet = true
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<ProgressBar>(ResourceIds.Id.progressBar).let {
                progressBar ->
                progressBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(progressBar.context, color))
            }
        }
    }



    /**
     * Unlike setProgressColor, this takes a resolved colour int and tints the whole progress
     * drawable.
     */
    fun setBackgroundProgressColor (@ColorInt color: Int) {
        val drawable = findViewById<ProgressBar>(ResourceIds.Id.progressBar).progressDrawable
        DrawableCompat.setTint(drawable, color)
    }

    /**
     * The bar's width is applied once the bar has been measured.
     */
    fun setProgressBarWidth (@DimenRes dimenRes: Int) {
        findViewById<ProgressBar>(ResourceIds.Id.progressBar).run {
            // The listener stays registered, so the width is checked again on every later layout pass.
            viewTreeObserver.addOnGlobalLayoutListener(WidthLayoutListener(this, dimenRes))
        }
    }

    /**
     * setProgressBarWidth passes the bar itself as `view`. The lookup by the bar's id therefore
     * resolves to that same bar.
     */
    class WidthLayoutListener(private val view: View, @DimenRes private val dimenRes: Int): ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Skips layout passes that run before the bar has a measured size.
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                with(view.findViewById<ProgressBar>(ResourceIds.Id.progressBar)) {
                    // Keeps the current height; the dimension is truncated to whole pixels. Set only
                    // when the width differs: new layout params request another layout pass.
                    val width = context.resources.getDimension(dimenRes).toInt()
                    if (layoutParams.width != width) layoutParams = LinearLayout.LayoutParams(width, height)
                }
            }
        }
    }

    private var previousProgress: Float = 0f

    fun setProgressAnimated (passedProgress: Int, enableAnimation: Boolean) {
        // Converts the count to a percent of `maxValue`. For example, 15 of 30 gives 50.0 and 45
        // of 30 gives 150.0. Values above 100 are kept.
        val progressValue = (passedProgress * 100f) / maxValue

        // Tints automatically only on API 24 and above, and only when no colour was forced. A
        // value of exactly 100 still counts as green.
        if (SDK_INT >= Build.VERSION_CODES.N && !colorSet) {
            when (progressValue > 100) {
                true ->  {
                    findViewById<ProgressBar>(ResourceIds.Id.progressBar).let {
                            progressBar ->
                        progressBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(progressBar.context, R.color.colorRed))
                    }
                    findViewById<TextView>(ResourceIds.Id.tvProgress).let {
                            textView ->
                        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.colorRed))
                    }
                }
                else ->  {
                    findViewById<ProgressBar>(ResourceIds.Id.progressBar).let {
                            progressBar ->
                        progressBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(progressBar.context, R.color.colorGreen))
                    }
                    findViewById<TextView>(ResourceIds.Id.tvProgress).let {
                            textView ->
                        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.colorGreen))
                    }
                }
            }
        }

        if (enableAnimation) {
            // Gets the bar, the previous percent and the new percent, and runs for 300 ms.
            with(ProgressBarAnimation(findViewById<ProgressBar>(ResourceIds.Id.progressBar), previousProgress, progressValue)) {
                duration = 300
                findViewById<ProgressBar>(ResourceIds.Id.progressBar).startAnimation(this)
            }
        } else {
            if (SDK_INT >= Build.VERSION_CODES.N) {
                // The animating overload of setProgress is used only on API 24 and above. toInt
                // truncates, so 66.67 becomes 66.
                findViewById<ProgressBar>(ResourceIds.Id.progressBar).setProgress(progressValue.toInt(), true)
            } else {
                findViewById<ProgressBar>(ResourceIds.Id.progressBar).progress = progressValue.toInt()
            }
        }

        // Saved even when it is above 100, so the next animation starts from this value.
        previousProgress = progressValue

        // The text shows what remains or, when counting up, the progress passed in.
        val shownValue = when (countingUp) {
            // With `maxValue` 30, a count of 12 shows 18 and a count of 45 shows -15.
            false   -> maxValue - passedProgress
            true    -> passedProgress
        }

        findViewById<TextView>(ResourceIds.Id.tvProgress).let {
            textView ->
            textView.text = textView.context.getString(textStringRes, shownValue)
        }
    }

    /**
     * Skips only the animation. Tinting, the stored percent and the text all update as usual.
     */
    fun setProgress (progress: Int) {
        setProgressAnimated(progress, false)
    }

    /**
     * Empties the bar, so the next animation starts from 0.
     */
    fun resetProgress () {
        // Only the bar and the animation start point are reset. The text and the colours keep
        // their last state.
        previousProgress = 0f
        findViewById<ProgressBar>(ResourceIds.Id.progressBar).progress = 0
    }

    /**
     * Places the text line under the bar.
     */
    fun initProgress () {
        applyTextLayout()
    }

    /**
     * Shows count as the number left and fills the bar by it, animated.
     */
    fun setTagsValueAndConfigureUI (count: Int) {
        // This sets counting up for good, so from now on the text shows `count` itself.
        enableCountingUp()
        setProgressAnimated(count, true)
    }
}
