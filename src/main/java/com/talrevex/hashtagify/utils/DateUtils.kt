/*
 * Adds Calendar-field offsets to a Date.
 */
package com.talrevex.hashtagify.utils

import java.util.Calendar
import java.util.Date

fun Date.addField(field:Int, amount: Int) : Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.add(field, amount)
    // The receiver itself is changed and returned, not a copy. Calendar carries over into larger
    // fields, so 23:30 plus 45 minutes becomes 00:15 the next day.
    time = calendar.time.time
    calendar.clear()
    return this
}

fun Date.addHours(hours: Int ) : Date = addField(Calendar.HOUR_OF_DAY, hours)

fun Date.addMinutes(minutes: Int ) : Date = addField(Calendar.MINUTE, minutes)
