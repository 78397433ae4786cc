/*
 * Picks a color Int from a fixed list by hashing a key, so the same key maps to the same color for
 * as long as the palette and the key's hashCode stay the same.
 */
package com.talrevex.hashtagify.utils

import java.util.Random
import kotlin.math.absoluteValue

class ColorPalette private constructor(private val colors: List<Int>) {
    private val random: Random = Random(System.currentTimeMillis())

    fun colorFor(key: Any): Int {
        // The key's hashCode is made non-negative and then taken modulo the list size. For
        // example, a hash of -20 with the 17-entry default palette gives 20 % 17 = 3, the fourth
        // color. An empty list makes the modulo divide by zero.
        val index = key.hashCode().absoluteValue % colors.size
        return colors[index]
    }

    companion object {
        private val otherPalette = createPalette(listOf(-957596, -686759, -416706, -1784274, -9977996, -10902850, -14642227, -5414233, -8366207))
        private val defaultPalette = createPalette(
                listOf(-1739917,
                        -1023342,
                        -4560696,
                        -6982195,
                        -8812853,
                        -10177034,
                        -11549705,
                        -11677471,
                        -11684180,
                        -8271996,
                        -5319295,
                        -30107,
                        -2825897,
                        -10929,
                        -18611,
                        -6190977,
                        -7297874)
        )

        /**
         * Returns the single 17-color instance built once in the companion, not a new palette.
         */
        fun getDefaultPalette(): ColorPalette {
            return defaultPalette
        }

        fun createPalette(colorList: List<Int>): ColorPalette {
            return ColorPalette(colorList)
        }
    }
}
