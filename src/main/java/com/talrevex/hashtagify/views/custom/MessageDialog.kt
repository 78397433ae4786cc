/*
 * Wraps a custom inflated layout in an AlertDialog.Builder so callers can fill in a title, a
 * message and a third text line, then build the dialog from `builder`. Once the dialog is built
 * and shown, `styleButtons` restyles its buttons and background. The setters write straight into
 * `dialogView`, so they take effect whenever they run before the dialog is displayed.
 */
package com.talrevex.hashtagify.views.custom

import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.ResourceIds

class MessageDialog(context: Context): AlertDialog(context) {

    val builder = AlertDialog.Builder(context)

    /**
     * Inflated with no parent. `setView` in init hands this same view to the builder, so the text
     * setters change what the built dialog shows.
     */
    private val dialogView = layoutInflater.inflate(R.layout.an_alert_dialog, null)

    init {
        builder.setView(dialogView)
    }

    /**
     * AlertDialog buttons exist only after the dialog is shown, so call this after show(). Every
     * step is null-safe, so a null dialog or a missing button is skipped without error.
     */
    fun styleButtons(alertDialog: AlertDialog?) {
        val mediumFont = ResourcesCompat.getFont(context, R.font.googlesans_medium)
        alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
            typeface = mediumFont
            setTextColor(ContextCompat.getColor(this@MessageDialog.context, R.color.colorWhite))
        }
        alertDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.apply {
            typeface = mediumFont
            setTextColor(ContextCompat.getColor(this@MessageDialog.context, R.color.colorWhite))
        }
        alertDialog?.window?.setBackgroundDrawableResource(R.drawable.an_dialog_background)
    }

    fun setDialogTitle(title :String) {
        dialogView.findViewById<TextView>(ResourceIds.Id.anTvTitle).text = title
    }

    fun setDialogMessage(message :String) {
        dialogView.findViewById<TextView>(ResourceIds.Id.anTvMessage).text = message
    }

    fun setResumeText(text :String) {
        dialogView.findViewById<TextView>(ResourceIds.Id.anTvResume).text = text
    }
}
