// Stand-in for the sliding intro screen library's IntroButton
// (com.matthewtamlin.sliding_intro_screen_library.buttons): a flat button of the intro's bar that
// runs its Behaviour when clicked.
package com.matthewtamlin.sliding_intro_screen_library.buttons

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.widget.Button
import com.matthewtamlin.sliding_intro_screen_library.core.IntroActivity

class IntroButton(context: Context) : Button(context) {
    var behaviour: Behaviour? = null

    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun interface Behaviour {
        fun run(activity: IntroActivity)
    }

    /** Commits the given preference edits, starts the next activity and closes the intro. */
    class ProgressToNextActivity(private val intent: Intent,
                                 private val editsToCommit: SharedPreferences.Editor?) : Behaviour {
        override fun run(activity: IntroActivity) {
            editsToCommit?.commit()
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
