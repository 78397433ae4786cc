// Stand-in for the sliding intro screen library's ParallaxTransformer
// (com.matthewtamlin.sliding_intro_screen_library.transformers): while pages slide, a view given a
// factor moves that many times as fast as its page.
package com.matthewtamlin.sliding_intro_screen_library.transformers

import android.support.v4.view.ViewPager
import android.view.View

class ParallaxTransformer : ViewPager.PageTransformer {
    private val factors = HashMap<Int, Float>()

    fun setParallaxFactor(id: Int, parallaxFactor: Float) {
        factors[id] = parallaxFactor
    }

    override fun transformPage(page: View, position: Float) {
        for ((id, factor) in factors) {
            page.findViewById<View>(id)?.translationX = page.width * position * (factor - 1)
        }
    }
}
