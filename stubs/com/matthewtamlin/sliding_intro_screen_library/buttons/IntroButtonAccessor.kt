// Stand-in for the sliding intro screen library's IntroButtonAccessor
// (com.matthewtamlin.sliding_intro_screen_library.buttons): styles one IntroButton. A text or icon
// given with a behaviour class applies only while the button runs a behaviour of that class; with
// null it applies whatever the button runs.
package com.matthewtamlin.sliding_intro_screen_library.buttons

import android.graphics.Typeface
import android.graphics.drawable.Drawable

class IntroButtonAccessor(private val button: IntroButton) {

    fun setTextColor(color: Int) {
        button.setTextColor(color)
    }

    fun setTypeface(typeface: Typeface?) {
        button.typeface = typeface
    }

    fun setText(text: CharSequence?, behaviourClass: Class<out IntroButton.Behaviour>?) {
        if (behaviourClass == null || behaviourClass.isInstance(button.behaviour)) {
            button.text = text
        }
    }

    fun setIcon(icon: Drawable?, behaviourClass: Class<out IntroButton.Behaviour>?) {
        if (behaviourClass == null || behaviourClass.isInstance(button.behaviour)) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
        }
    }
}
