// Stand-in for Anko (org.jetbrains.anko, anko-commons): startActivity with extras from pairs.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(createIntent(this, T::class.java, params))
}

fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(ctx, clazz)
    for ((key, value) in params) {
        // Any value that is neither Parcelable nor Serializable fails here with a
        // ClassCastException, while Anko's intent helper throws its own AnkoException for an
        // unsupported extra type.
        when (value) {
            is Parcelable -> intent.putExtra(key, value)
            else -> intent.putExtra(key, value as Serializable?)
        }
    }
    return intent
}
