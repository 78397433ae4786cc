// Stand-in for Anko (org.jetbrains.anko, anko-commons): dimension and colour helpers.
package org.jetbrains.anko

import android.content.Context

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

fun Context.px2sp(px: Int): Float = px.toFloat() / resources.displayMetrics.scaledDensity

fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)

fun Int.withAlpha(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha shl 24)
