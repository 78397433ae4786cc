/*
 * Counts down to a given date, writes the remaining time into each supplied TextView on every
 * tick, and notifies the listener when time runs out.
 */
package com.talrevex.hashtagify.utils

import android.os.CountDownTimer
import android.widget.TextView
import java.util.Date
import timber.log.Timber

class CountdownTimer(private val textViews: Array<TextView?>, futureDate:Date,
                     interval:Long, countdownListener: CountdownListener) : CountDownTimer(futureDate.time - Date().time, interval) {
    private val countdownListener: CountdownListener? = countdownListener

    override fun onTick(millisUntilFinished: Long) {
        textViews.forEach {
            // Null entries in the array are skipped.
            if (it != null) it.text = HashtagHelper.formatRemainingTime(millisUntilFinished, it.context)
        }
    }

    override fun onFinish() {
        Timber.d("onFinish")
        countdownListener?.onCountdownFinish()
    }


    interface CountdownListener {
        fun onCountdownFinish()
    }

}
