// Stand-in for Anko (org.jetbrains.anko, anko-commons): ViewGroup.forEachChild.
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup

inline fun ViewGroup.forEachChild(action: (view: View) -> Unit) {
    for (i in 0 until childCount) {
        action(getChildAt(i))
    }
}
