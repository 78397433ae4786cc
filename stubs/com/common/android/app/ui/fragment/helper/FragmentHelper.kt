// Stand-in for com.common.android's FragmentHelper: adds a fragment into an activity's container
// through the support FragmentManager.
package com.common.android.app.ui.fragment.helper

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

object FragmentHelper {
    @JvmStatic
    fun addFragment(activity: FragmentActivity, fragment: Fragment, frameId: Int) {
        activity.supportFragmentManager.beginTransaction()
            .add(frameId, fragment)
            .commit()
    }
}
