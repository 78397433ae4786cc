/*
 * Extension functions on SharedPreferences. Keys are given as string resource ids and resolved
 * with ctx.getString, and some defaults are given as resource ids too. Writes use apply, which
 * updates the in-memory values at once and saves them to disk in the background.
 */
package com.talrevex.hashtagify.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.Date

fun SharedPreferences.getBooleanPrefOrDefault(ctx: Context, prefKeyRes:Int, defValueRes: Int) : Boolean =
        getBoolean(ctx.getString(prefKeyRes), ctx.resources.getBoolean(defValueRes))

fun SharedPreferences.getBoolean(ctx: Context, prefKeyRes: Int, defaultValue: Boolean): Boolean =
        getBoolean(ctx.getString(prefKeyRes), defaultValue)

fun SharedPreferences.putBoolean(ctx: Context, prefKeyRes: Int, value: Boolean)
        = edit().putBoolean(ctx.getString(prefKeyRes), value).apply()



fun SharedPreferences.getInt(defValue:Int, ctx: Context, prefKeyRes: Int) : Int = getInt(ctx.getString(prefKeyRes), defValue)

fun SharedPreferences.getInt(ctx: Context, prefKeyRes: Int) : Int = getInt(ctx.getString(prefKeyRes), 0)

fun SharedPreferences.putInt(ctx: Context, prefKeyRes: Int, value: Int) = edit().putInt(ctx.getString(prefKeyRes), value).apply()



fun SharedPreferences.getStringPrefOrDefault(ctx:Context, prefKeyRes: Int, defValueRes: Int): String {
    val defValue = ctx.resources.getString(defValueRes)
    return getString(ctx.getString(prefKeyRes), defValue)
}

fun SharedPreferences.getStringPref(ctx:Context, prefKeyRes: Int): String = getString(ctx.getString(prefKeyRes), "")

fun SharedPreferences.getIntStoredAsString(ctx: Context, prefKeyRes: Int, defValueRes: Int): Int {
    val defValue = ctx.resources.getInteger(defValueRes).toString()
    // The value is stored as a String and parsed with toInt, so "15" gives 15, and any non-numeric
    // stored text throws NumberFormatException.
    return getString(ctx.getString(prefKeyRes), defValue).toInt()
}
fun SharedPreferences.putString(ctx:Context, prefKeyRes:Int, value:String) = edit().putString(ctx.getString(prefKeyRes), value).apply()



fun SharedPreferences.putDate(prefKey: String, date: Date) = edit().putLong(prefKey, date.time).apply()

fun SharedPreferences.getDate(prefKey: String): Date? {
    // A stored 0 is read as absent, so a Date at the epoch saved with putDate comes back as null.
    val time = this.getLong(prefKey, 0);
    return if (time == 0L) null else Date(this.getLong(prefKey, 0))
}
