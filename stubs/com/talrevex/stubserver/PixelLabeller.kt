// Stand-in labeller shared by the AWS Rekognition stand-in and LocalServiceServer's Cloud Vision
// answer (no image-recognition service here): it decodes the picture and names the colour
// families its pixels fall in, each with the share of the pixels it covers.
package com.talrevex.stubserver

import android.graphics.BitmapFactory

object PixelLabeller {

    /** How many pixels are looked at, at most (a grid over the whole picture). */
    private const val SAMPLES = 40000

    /**
     * Colour names with their share of the picture (0..1), largest first; null when the bytes are
     * no picture BitmapFactory can decode.
     */
    @JvmStatic
    fun label(bytes: ByteArray): List<Pair<String, Float>>? {
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0) {
            return null
        }
        val step = Math.max(1, Math.sqrt(width.toDouble() * height / SAMPLES).toInt())
        val counts = LinkedHashMap<String, Int>()
        var total = 0
        val row = IntArray(width)
        for (y in 0 until height step step) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1)
            for (x in 0 until width step step) {
                val family = family(row[x])
                counts[family] = (counts[family] ?: 0) + 1
                total++
            }
        }
        bitmap.recycle()
        return counts.entries.sortedByDescending { it.value }
                .map { Pair(it.key, it.value.toFloat() / total) }
    }

    /** The colour family of an ARGB pixel, from its hue, saturation and brightness. */
    private fun family(pixel: Int): String {
        val r = (pixel shr 16 and 0xff) / 255f
        val g = (pixel shr 8 and 0xff) / 255f
        val b = (pixel and 0xff) / 255f
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val saturation = if (max == 0f) 0f else (max - min) / max
        if (max < 0.2f) return "Black"
        if (saturation < 0.15f) return if (max > 0.85f) "White" else "Gray"
        val delta = max - min
        var hue = when (max) {
            r -> 60f * ((g - b) / delta)
            g -> 60f * ((b - r) / delta + 2f)
            else -> 60f * ((r - g) / delta + 4f)
        }
        if (hue < 0f) hue += 360f
        return when {
            hue < 15f || hue >= 345f -> "Red"
            hue < 45f -> if (max < 0.6f) "Brown" else "Orange"
            hue < 70f -> "Yellow"
            hue < 170f -> "Green"
            hue < 200f -> "Cyan"
            hue < 260f -> "Blue"
            hue < 290f -> "Purple"
            else -> "Pink"
        }
    }
}
