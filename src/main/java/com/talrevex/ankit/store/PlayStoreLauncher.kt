/*
 * Opens an app's Play Store listing or launches the app itself. openStorePage tries the market:
 * scheme first and falls back to the web listing when no activity handles it. launchApp falls back
 * to openStorePage on any failure.
 */
package com.talrevex.ankit.store

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

object PlayStoreLauncher {
    private val storeWebUrl = "http://play.google.com/store/apps/details?id="

    fun openStorePage(context: Context, applicationId: String) {
        val id = applicationId.ifEmpty { context.packageName }
        val uri =
            if (applicationId.isEmpty()) Uri.parse("market://details?id=${context.packageName}")
            else Uri.parse("market://details?id=$applicationId")

        val intent = Intent(Intent.ACTION_VIEW, uri)

        // Lollipop and later use FLAG_ACTIVITY_NEW_DOCUMENT, and older versions use its
        // predecessor CLEAR_WHEN_TASK_RESET. NO_HISTORY drops the store from history once the user
        // leaves it.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ->
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            else ->
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }

        try {
            context.startActivity(intent)
        } catch (notFound: ActivityNotFoundException) {
            // The web fallback is started without the flags above.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeWebUrl + id)))
        }
    }

    fun launchApp(context: Context, applicationId: String) {
        try {
            context.startActivity(context.packageManager.getLaunchIntentForPackage(applicationId))
        } catch (notFound: ActivityNotFoundException) {
            openStorePage(context, applicationId)
        } catch (genericError: Exception) {
            openStorePage(context, applicationId)
        }
    }
}
