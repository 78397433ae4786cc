// View accessors for layout activity_edit_hashtaggroup, in place of the Kotlin Android Extensions
// synthetic import (Kotlin 2 has no such plugin): one per view id EditHashtagGroupActivity uses.
package kotlinx.android.synthetic.main.activity_edit_hashtaggroup

import android.app.Activity
import android.widget.EditText
import com.talrevex.hashtagify.R

val Activity.etHashtags: EditText get() = findViewById(R.id.etHashtags)
