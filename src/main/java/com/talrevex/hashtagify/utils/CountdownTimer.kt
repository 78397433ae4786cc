package com.talrevex.hashtagify.utils

import android.os.CountDownTimer
import android.widget.TextView
import java.util.Date

/**
 * The duration is futureDate minus the current time, read once at construction. Later changes to
 * the clock do not adjust it.
 */
class CountdownTimer(private val textViews: Array<TextView?>, futureDate:Date,
                     interval:Long, countdownListener: CountdownListener) : CountDownTimer(futureDate.time - Date().time, interval) {
    private val countdownListener: CountdownListener? = countdownListener

    override fun onTick(millisUntilFinished: Long) {
        textViews.forEach {
            // Null entries in the array are skipped on every tick.
            if (it != null) it.text = HashtagHelper.helper.formatRemaining(millisUntilFinished, it.context)
        }
    }

    override fun onFinish() {
        f.a.a_2.a("onFinish")
        countdownListener?.onCountdownFinish()
    }


    interface CountdownListener {
        fun onCountdownFinish()
    }

}
