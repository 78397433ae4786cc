/*
 * Button that uses a bundled font and plays a short press animation on each click.
 */
package com.talrevex.ankit.views.custom

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.animation.BounceInterpolator
import com.talrevex.ankit.R

class ANButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatButton(context, attrs, defStyle) {

    init {
        ResourcesCompat.getFont(context, R.font.googlesans_medium).apply { typeface = this }
    }

    override fun performClick(): Boolean {
        animate().setInterpolator(BounceInterpolator()).apply { duration = 1000L }

        // Shrinks to 95% over 50 ms, then the end action bounces back to full size over 100 ms.
        // super.performClick runs immediately, without waiting for the animation.
        animate().scaleX(0.95f).scaleY(0.95f).setInterpolator(BounceInterpolator())
            .setDuration(50).withEndAction {
                animate().scaleX(1f).scaleY(1f).setInterpolator(BounceInterpolator()).apply { duration = 100L }
            }
        return super.performClick()
    }
}
