// Stand-in for com.common.android's fragment extensions: adds a fragment into the activity's
// container through the support FragmentManager.
package com.common.android.kit.ui.fragment.extensions

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

fun FragmentActivity.addFragmentToActivity(fragment: Fragment, frameId: Int) {
    supportFragmentManager.beginTransaction()
        .add(frameId, fragment)
        .commit()
}
