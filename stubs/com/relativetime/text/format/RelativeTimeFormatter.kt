// Stand-in for RelativeTimeFormatter (com.relativetime.text.format): a date as text relative to
// now ("5 minutes ago"), by the platform's DateUtils.
package com.relativetime.text.format

import android.content.Context
import android.text.format.DateUtils
import java.util.Date

class RelativeTimeFormatter {
    // DateUtils words the text from the system's resources, so the context adds nothing.
    fun forContext(context: Context): RelativeTimeFormatter = this

    fun format(date: Date?): String =
        DateUtils.getRelativeTimeSpanString(date!!.time, System.currentTimeMillis(),
            DateUtils.MINUTE_IN_MILLIS).toString()
}
