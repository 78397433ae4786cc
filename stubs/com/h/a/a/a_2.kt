// Stand-in for the plural-resources wrapper the app calls as com.h.a.a.a_2 (its real name can't be
// known, so the names the code uses are kept). It gives Resources' quantity strings and, once a(true)
// is set, a plural's "zero" item for a quantity of 0, which Resources skips in languages whose
// rules have no zero. That item is only reachable through AssetManager's hidden
// getResourceBagText, looked up here; the lookup is what may throw NoSuchMethodException or
// SecurityException.
package com.h.a.a

import android.content.res.AssetManager
import android.content.res.Resources
import java.lang.reflect.Method

class a_2(private val res: Resources) {
    private val getResourceBagText: Method = AssetManager::class.java
        .getDeclaredMethod("getResourceBagText", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        .apply { isAccessible = true }

    private var useZero = false

    fun a(b: Boolean) {
        useZero = b
    }

    fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any?): String {
        if (useZero && quantity == 0) {
            val zero = getResourceBagText.invoke(res.assets, id, ID_ZERO) as CharSequence?
            if (zero != null) {
                return String.format(res.configuration.locales.get(0), zero.toString(), *formatArgs)
            }
        }
        return res.getQuantityString(id, quantity, *formatArgs)
    }

    companion object {
        // The bag key of a plural's "zero" item (the framework's internal id for that quantity).
        private const val ID_ZERO = 0x01000005
    }
}
