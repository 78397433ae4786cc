/*
 * Kotlin extension helpers for string cleanup, number formatting, random strings, and tinting or
 * gradient-filling images and text on Android views. drawableToBitmap is the shared step: it
 * renders a drawable into an ARGB bitmap. The gradient helpers then copy that bitmap and paint a
 * vertical LinearGradient over it in SRC_IN mode, so the colors appear only where the original
 * pixels were opaque. The color arguments are color resource ids, resolved through ContextCompat.
 */
package com.talrevex.hashtagify.shared

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.widget.Button
import android.widget.ImageView

import java.text.DecimalFormat
import java.util.Random

/**
 * Removes all whitespace using RegEx
 *
 * @return The string without any whitespace
 */
fun String.removeWhitespace(): String {
    // \s matches spaces, tabs and line breaks, so "a b\tc\n" becomes "abc".
    return this.replace("\\s".toRegex(), "")
}

/**
 * For example, "hashtag".truncate(4) gives "hash". A string of length or shorter is returned
 * unchanged. A negative length always takes the substring branch and makes substring throw.
 */
fun String.truncate(length: Int): String {
    return if (this.length > length) {
        this.substring(0, length)
    } else {
        this
    }
}

/**
 * Digits are grouped by three using the default locale's separator, so 1234567 becomes "1,234,567"
 * in an English locale.
 */
fun Int.formatThousands(): String =
        DecimalFormat("#,###,###").format(this)

/**
 * SRC_IN keeps the drawable's alpha and replaces its colors with the tint. The filter is set on
 * this drawable itself, so other users that share it also see the tint.
 */
fun Drawable.tintDrawable(context: Context, @ColorRes colorRes: Int) =
        this.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN))

/**
 * A length of 0 yields an empty string because 1..0 is empty. A range whose start equals its end
 * passes 0 to nextInt, which throws IllegalArgumentException.
 */
fun ClosedRange<Char>.randomString(length: Int): String =
        (1..length)
                .map { Random().nextInt(endInclusive - start) + start.toInt() }
                .map { it.toChar() }
                .joinToString("")

/**
 * The gradient runs top to bottom, from color1 to color2, over the bitmap's height. The result
 * replaces the view's drawable, so calling this again applies the gradient on top of the earlier
 * result.
 */
fun ImageView.applyGradientToImageView(color1: Int, color2: Int) {
    val drawable = this.drawable
    val bitmap = this.context.drawableToBitmap(drawable)
    bitmap?.let {
        val width = bitmap.width
        val height = bitmap.height
        val bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapResult)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val paint = Paint()
        paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), ContextCompat.getColor(context, color1), ContextCompat.getColor(context, color2), Shader.TileMode.CLAMP)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        this.setImageDrawable(BitmapDrawable(resources, bitmapResult))
    }
}

fun Context.resolveColor(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Context.drawableToBitmap(drawable: Drawable): Bitmap? {
    var drawableBuilder = drawable
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // mutate gives the wrapped drawable its own state, so later changes to it do not spread to
        // other drawables loaded from the same resource.
        drawableBuilder = DrawableCompat.wrap(drawableBuilder).mutate()
    }

    // The bitmap takes the drawable's intrinsic size. A drawable without one reports -1, and
    // createBitmap throws for that size.
    val bitmap: Bitmap? = Bitmap.createBitmap(drawableBuilder.intrinsicWidth, drawableBuilder.intrinsicHeight, Bitmap.Config.ARGB_8888)
    bitmap?.let {
        val canvas = Canvas(bitmap)
        drawableBuilder.setBounds(0, 0, canvas.width, canvas.height)
        drawableBuilder.draw(canvas)
    }
    return bitmap
}

fun Context.resourceToBitmap(@DrawableRes iconRes: Int): Bitmap? {
    // Returns null when ContextCompat.getDrawable yields null for the resource.
    return ContextCompat.getDrawable(this, iconRes)?.let { this.drawableToBitmap(it) }
}

/**
 * Same steps as applyGradientToImageView, with colors resolved through the button's context.
 */
fun FloatingActionButton.applyGradientToFab(color1: Int, color2: Int) {
    val drawable = this.drawable
    val bitmap = this.context.drawableToBitmap(drawable)
    bitmap?.let {
        val width = bitmap.width
        val height = bitmap.height
        val bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapResult)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val paint = Paint()
        paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), ContextCompat.getColor(this.context, color1), ContextCompat.getColor(this.context, color2), Shader.TileMode.CLAMP)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        this.setImageDrawable(BitmapDrawable(this.context.resources, bitmapResult))
    }
}

fun Button.applyTextGradient(color1: Int, color2: Int) {
    val paint = this.paint
    // REPEAT with a height of lineHeight × 1.1 restarts the gradient about once per text line; a
    // lineHeight of 40 px gives a period of 44 px. Only the shader on the paint changes, and no
    // invalidate is requested.
    paint.shader = LinearGradient(0f, 0f, 0f, this.lineHeight * 1.1F, ContextCompat.getColor(this.context, color1), ContextCompat.getColor(this.context, color2), Shader.TileMode.REPEAT)
}

fun Button.applyGradientIcon(@DrawableRes iconRes: Int, color1: Int, color2: Int) {
    this.applyTextGradient(color1, color2)
    val bitmap = this.context.resourceToBitmap(iconRes)
    bitmap?.let {
        val width = bitmap.width
        val height = bitmap.height
        val bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapResult)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val paint = Paint()
        paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), ContextCompat.getColor(this.context, color1), ContextCompat.getColor(this.context, color2), Shader.TileMode.CLAMP)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        // The icon goes on the start side at its own size. The other three compound drawables are
        // cleared to null.
        this.setCompoundDrawablesWithIntrinsicBounds(BitmapDrawable(this.context.resources, bitmapResult), null, null, null)
    }
}
