/*
 * Groups the app's stateless helpers in a companion object, so callers use them through the class
 * name. Hashtag text is parsed with one pattern, a '#' followed by a run of non-whitespace
 * characters. Group 1 of that pattern is what the extract, count and popularity code collect. Tag
 * freshness is read from Realm, and the share, store, feedback and popularity-sheet code builds
 * intents and views. The hashtag quota lives in AppPreferences under the free-count key, the
 * purchased-count key and the unlock start date: consumeHashtag lowers the counts,
 * refreshRemainingHashtags sums them, resetHashtagLimit refills the free count, and
 * tryUnlockGeneration and showLockDialog read the start date.
 */
package com.talrevex.hashtagify.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.Layout
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.shared.AppDelegate
import com.talrevex.hashtagify.shared.tintDrawable
import com.talrevex.hashtagify.ui.detail.DetailActivity
import com.talrevex.hashtagify.ui.edit.EditHashtagGroupActivity
import com.talrevex.hashtagify.ui.onboarding.OnboardingActivity
import com.talrevex.hashtagify.ui.popularity.PopularityActivity
import com.talrevex.hashtagify.views.custom.MessageDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.FirebaseAnalytics

import io.realm.Realm
import org.jetbrains.anko.forEachChild
import org.jetbrains.anko.startActivity

import java.util.ArrayList
import java.util.Date
import java.util.regex.Matcher

/**
 * Has no state or instance members of its own; every function sits in the companion object below.
 */
class HashtagHelper {
    companion object {
        /**
         * Logs the "share" analytics event with no parameters, then opens a chooser so the user
         * picks any app that takes plain text.
         */
        fun shareApp(activity: Activity) {
            FirebaseAnalytics.getInstance(activity).logEvent(
                "share", null
            )

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(
                Intent.EXTRA_SUBJECT, activity.getString(R.string.settings_item_app_share_intent_subject)
            )
            shareIntent.putExtra(
                Intent.EXTRA_TEXT, activity.getString(
                    R.string.settings_item_app_share_intent_text,
                    "https://play.google.com/store/apps/details?id=com.example.hashtagify"
                )
            )
            shareIntent.type = "text/plain"
            activity.startActivity(
                Intent.createChooser(
                    shareIntent, activity.getString(R.string.settings_item_app_share_intent_chooser)
                )
            )
        }

        /**
         * Tries the store app through the market scheme first and falls back to the store's web
         * page when no app handles that scheme.
         */
        fun openPlayStoreListing(context: Context) {
            Analytics.logEvent(context,"rate")

            val uri = Uri.parse("market://details?id=" + context.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)

            // From Lollipop the listing opens as a separate document; older versions get the
            // pre-Lollipop flag instead. NO_HISTORY in both branches keeps the store screen out of
            // this app's back stack.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                )
            } else {
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                )
            }

            // Only the market intent is guarded; the web fallback is started outside the try, so
            // it is not caught here.
            try {
                context.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)
                    )
                )
            }
        }

        /**
         * Opens an email chooser addressed to the address held in the contact-us summary string,
         * with the app name as subject; a toast is shown when no app can take it.
         */
        fun sendFeedback(activity: Activity) {
            FirebaseAnalytics.getInstance(activity).logEvent(
                    "feedback", null
            )

            val emailIntent = Intent(Intent.ACTION_SEND)
            // This MIME type narrows the chooser to apps that handle email messages.
            emailIntent.type = "message/rfc822"
            // EXTRA_EMAIL takes an array of recipients, hence the one-element array.
            emailIntent.putExtra(
                Intent.EXTRA_EMAIL, arrayOf(activity.getString(R.string.settings_item_contact_us_summary))
            )
            emailIntent.putExtra(
                Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name)
            )
            try {
                activity.startActivity(
                    Intent.createChooser(emailIntent, activity.getString(R.string.generic_email_intent_title))
                )
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    activity, activity.getString(R.string.generic_email_application_missing), Toast.LENGTH_SHORT
                ).show()
            }

        }

        /**
         * Returns a fresh Matcher each call, so each caller has its own find position. For "#a #b"
         * the two finds give group(1) "a", then "b".
         */
        fun matchHashtags(hashtags: String): Matcher {
            return "#(\\S+)".toPattern().matcher(hashtags)
        }

        /**
         * A tag, given without its leading '#', is valid when matchHashtags takes it whole as one
         * hashtag: at least one character and no whitespace.
         */
        fun isValidHashtag(tag: String): Boolean {
            return matchHashtags("#$tag").matches()
        }

        /**
         * Counts matches, not '#' characters: "#a#b #c" gives 2, because the first match swallows
         * "a#b" whole. An empty string gives 0.
         */
        fun countHashtags(hashtags: String): Int {
            val matcher = matchHashtags(hashtags)

            var count = 0
            while (matcher.find()) {
                count += 1
            }
            return count
        }

        /**
         * Puts the text on the clipboard and confirms with a short Snackbar on the given view. The
         * clip label and the Snackbar message use the same string.
         */
        fun copyHashtags(activity: Activity, view: View, hashtags: String) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(
                activity.getString(R.string.generic_hashtag_copied_toast_title), hashtags
            )
            clipboard.primaryClip = clip

            Snackbar.make(view, activity.getString(R.string.generic_hashtag_copied_toast_title), Snackbar.LENGTH_SHORT).show()

        }

        /**
         * Opens and closes its own default Realm. It returns true when no tag has this name or its
         * updatedAt is null, and otherwise compares updatedAt.addHours(1) with now.
         */
        fun isTagStale(tag: String): Boolean {
            val realm = Realm.getDefaultInstance()
            val realmResult = realm.where(Tag::class.java)
            val foundTag = realmResult.equalTo("name", tag).findFirst()

            val updatedAt = foundTag?.updatedAt
            // updatedAt was copied into a local before this line, because fields of a managed
            // Realm object can't be read after its Realm is closed.
            realm.close()
            if (updatedAt != null) {
                val now = Date()
                // Stale only when the shifted time is strictly before now. When it equals now,
                // this returns false, while findValidTag returns null for the same tag.
                return updatedAt.addHours(1).compareTo(now) < 0
            }

            return true
        }

        /**
         * Uses the caller's Realm and does not close it. The returned Tag stays managed by that
         * Realm, so the caller must keep the Realm open while reading it. Returns null for a
         * missing tag, a null updatedAt or an expired one.
         */
        fun findValidTag(realm: Realm,tag: String): Tag? {
            val realmResult = realm.where(Tag::class.java)
            val foundTag = realmResult.equalTo("name", tag).findFirst()

            val updatedAt = foundTag?.updatedAt
            if (updatedAt != null) {
                val now = Date()
                // Strictly greater: the tag is returned only while updatedAt.addHours(1) lies
                // after now.
                if (updatedAt.addHours(1).compareTo(now) > 0) {
                    return foundTag
                }
            }

            return null
        }

        /**
         * Builds and shows a bottom sheet for one group: an optional image that opens the detail
         * screen, plus popularity, copy and edit actions. Each action logs analytics tagged with
         * the screen name and dismisses the sheet. Copying itself is left to the caller's
         * copyListener.
         */
        fun showPopularitySheet(hashtagGroup: HashtagGroup, activity: Activity, rootView: Fragment, copyListener: () -> Unit) {
            val inflater = rootView.layoutInflater
            val sheetView = inflater.inflate(R.layout.sheet_popularity, null)
            val screenName: String
            val bottomSheetDialog = BottomSheetDialog(activity)

            bottomSheetDialog.setContentView(sheetView)

            // design_bottom_sheet is the support library's frame inside the dialog. Giving it the
            // shape drawable and making the window transparent lets the shape's outline show
            // instead of the default background.
            val layout: FrameLayout? = bottomSheetDialog.window?.findViewById(R.id.design_bottom_sheet)
            layout?.setBackgroundResource(R.drawable.shape_sheet)
            bottomSheetDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val tvTitle = sheetView.findViewById<TextView>(R.id.tvTitle)
            val tvPopularity = sheetView.findViewById<TextView>(R.id.tvPopularity)
            val tvCopy = sheetView.findViewById<TextView>(R.id.tvCopy)
            val tvEdit = sheetView.findViewById<TextView>(R.id.tvEdit)
            val imageView = sheetView.findViewById<ImageView>(R.id.ivImage)
            val linearLayoutContainer = sheetView.findViewById<LinearLayout>(R.id.container)

            if (hashtagGroup.imagePath != null) {
                // Load the group's stored image into the header
                Glide.with(imageView).load(imageView.context.getFileStreamPath(hashtagGroup.imagePath))
                        .apply(RequestOptions().dontAnimate()).into(imageView)
                imageView.visibility = View.VISIBLE
            } else
                imageView.visibility = View.GONE

            // A group with a title counts as coming from favorites and one without as coming from
            // home. That choice fills the "screen" parameter of every event below.
            if (!hashtagGroup.title.isNullOrEmpty()) {
                tvTitle.text = activity.getString(
                    R.string.generic_sheet_title, hashtagGroup.title
                )
                screenName = "favorites"
            } else {
                tvTitle.text = activity.getString(
                    R.string.generic_sheet_title, ""
                )
                screenName = "home"
            }

            imageView.setOnClickListener {
                DetailActivity.startActivity(activity, hashtagGroup)
                bottomSheetDialog.dismiss()
            }

            tvPopularity.setOnClickListener {
                val tags = ArrayList<String>()

                // Unlike extractHashtags, this keeps any inner '#' in group 1. When
                // hashtagsToString() returns null, the matcher is null and the list stays empty.
                val matcher = hashtagGroup.hashtagsToString()?.let { tag -> matchHashtags(tag) }
                while(matcher != null && matcher.find()){
                    tags.add(matcher.group(1))
                }

                val params = Bundle()
                params.putString("screen", screenName)
                // The same Bundle is reused, so "select_hashtags" carries both "screen" and
                // "action", while "show_popularity" carries only "screen".
                Analytics.logEvent(activity,"show_popularity", params)

                params.putString("action", "popularity")
                Analytics.logEvent(activity,"select_hashtags", params)

                PopularityActivity.startActivity(activity, tags)
                bottomSheetDialog.dismiss()
            }

            tvCopy.setOnClickListener {
                val params = Bundle()
                params.putString("screen", screenName)
                params.putString("action", "copy")
                Analytics.logEvent(activity,"select_hashtags", params)

                copyListener()
                bottomSheetDialog.dismiss()
            }

            tvEdit.setOnClickListener{
                val params = Bundle()
                params.putString("screen", screenName)
                params.putString("action", "edit")
                Analytics.logEvent(activity,"select_hashtags", params)

                EditHashtagGroupActivity.startActivity(activity, hashtagGroup)
                bottomSheetDialog.dismiss()
            }

            // The icons are set after the dialog is shown, and only on API levels above
            // KITKAT_WATCH; older versions show the rows without icons.
            bottomSheetDialog.show()

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
                setLeftIcon(tvPopularity, R.drawable.ic_popularity)
                setLeftIcon(tvCopy, R.drawable.ic_copy)
                setLeftIcon(tvEdit, R.drawable.ic_edit)

                // Tint the leading icon of every TextView inside the container
                linearLayoutContainer.forEachChild { v ->
                    if(v is TextView)
                        // compoundDrawables is ordered left, top, right, bottom, so firstOrNull is
                        // the left icon. A null left slot is skipped by the safe call.
                        v.compoundDrawables.firstOrNull()?.tintDrawable(v.context, R.color.colorIconItem)
                }
            }

        }

        /**
         * Returns group 1 of each match with every '#' removed: "#a#b #c" becomes ["ab", "c"].
         * Text without '#' gives an empty list.
         */
        fun extractHashtags(hashtags: String): ArrayList<String> {
            val matcher = "#(\\S+)".toPattern().matcher(hashtags)
            val tags = ArrayList<String>()
            while (matcher.find()) {
                val tag = matcher.group(1)
                tags.add(tag.replace("#", "", true))
            }

            return tags
        }

        /**
         * Prefixes each tag with '#' and follows it with a space, so ["a", "b"] becomes "#a #b "
         * with a trailing space. An empty list gives "". extractHashtags reads the output back
         * into the same list when no tag holds '#' or whitespace.
         */
        fun joinHashtags(hashtags: ArrayList<String>): String {
            var tags = ""

            hashtags.forEach { tag ->
                tags += "#$tag "
            }

            return tags
        }

        /**
         * The !! throws when the resource id resolves to no drawable. The icon tint and the text
         * colour come from the same colour resource, so both match.
         */
        fun setLeftIconTinted(button: Button, iconId: Int, colorId: Int) {
            val drawable = ContextCompat.getDrawable(button.context, iconId)!!
            DrawableCompat.setTint(drawable, ContextCompat.getColor(button.context, colorId))

            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            button.setTextColor(ContextCompat.getColor(button.context, colorId))
        }

        fun setLeftIcon(text: TextView, iconId: Int) {
            text.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(text.context, iconId), null, null, null)
        }

        /**
         * Same as setLeftIconTinted, but puts the icon in the right (end of text) slot.
         */
        fun setRightIconTinted(button: Button, iconId: Int, colorId: Int) {
            val drawable = ContextCompat.getDrawable(button.context, iconId)!!
            DrawableCompat.setTint(drawable, ContextCompat.getColor(button.context, colorId))

            button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            button.setTextColor(ContextCompat.getColor(button.context, colorId))
        }

        /**
         * Does nothing for a null view. Focus is cleared first, then the window token of that view
         * is used to hide the soft keyboard.
         */
        fun hideKeyboard(activity: Activity, view: View?) {
            if (view != null) {
                view.clearFocus()
                val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        fun showOnboardingOnce(activity: Activity) {
            val sharedPreferences = activity.getSharedPreferences(OnboardingActivity.DISPLAY_ONCE_PREFS, Context.MODE_PRIVATE)
            if (!sharedPreferences.getBoolean(OnboardingActivity.DISPLAY_ONCE_KEY, false)) {
                if (isFirstInstall(activity)) {
                    // Starts OnboardingActivity without extras
                    activity.startActivity<OnboardingActivity>()
                } else {
                    // The flag is set here on a device that was not a first install. After a first
                    // install OnboardingActivity sets it once its pages are done or skipped.
                    sharedPreferences.edit().putBoolean(OnboardingActivity.DISPLAY_ONCE_KEY, true).apply()
                }
            }
        }


        /**
         * True when the install time equals the last update time, meaning the package has not been
         * updated since it was installed. If the package lookup fails, it stays true.
         */
        fun isFirstInstall(activity: Activity): Boolean {
            var isFirstInstall = true
            try {
                val firstInstallTime =
                    activity.packageManager.getPackageInfo(activity.packageName, 0).firstInstallTime
                val lastUpdateTime =
                    activity.packageManager.getPackageInfo(activity.packageName, 0).lastUpdateTime
                isFirstInstall = firstInstallTime == lastUpdateTime
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return isFirstInstall
        }

        /**
         * Sums the purchased count and the free count, where the free count is read with the
         * remote auto-hashtag count as its first argument, the same read consumeHashtag uses. Both
         * counts are published as user properties, and the total is returned.
         */
        fun refreshRemainingHashtags(context: Context): Int {
            val purchased = AppPreferences.getPreferences(context).getInt(context, R.string.pref_additional_hashtags)
            val free =
                AppPreferences.getPreferences(context).getInt(
                    RemoteConfigManager().getAutoHashtagCount(), context, R.string.pref_max_auto_hashtags)
            val total = purchased + free

            Analytics.setUserProperty(context,"hashtags_remaining_count", total.toString())
            Analytics.setUserProperty(context,"hashtag_additional_count", purchased.toString())

            return total
        }

        /**
         * Overwrites the stored free count with the current remote auto-hashtag count; the
         * purchased count is left untouched.
         */
        fun resetHashtagLimit(activity: Activity) {
            AppPreferences.getPreferences(activity).putInt(
                activity, R.string.pref_max_auto_hashtags,
                RemoteConfigManager().getAutoHashtagCount()
            )
        }

        /**
         * Returns false when no start date is stored or when now is before start date plus the
         * remote delay in minutes. Otherwise it records a new start date and returns true.
         */
        fun tryUnlockGeneration(activity: Activity): Boolean {

            val currentDate = AppPreferences.getPreferences(activity).getDate("HASHTAG_GENERATION_UNLOCK_AT_START_DATE")
            if(currentDate != null){
                val unlockAt = currentDate.addMinutes(RemoteConfigManager().getAutoHashtagDelay())
                val now = Date()
                if(now.time >= unlockAt.time){
                    // Inside this branch now is at least unlockAt, so the conditional always
                    // stores now, and the next unlock is measured from this moment.
                    AppPreferences.getPreferences(activity).putDate("HASHTAG_GENERATION_UNLOCK_AT_START_DATE", if(unlockAt.time > now.time) unlockAt else now)
                    return true
                }
            }

            return false
        }

        /**
         * Spends a free hashtag first and a purchased one only when the free count is zero. When
         * both counts are zero, nothing is written.
         */
        fun consumeHashtag(activity: Activity) {
            var autoCount =
                AppPreferences.getPreferences(activity).getInt(
                    RemoteConfigManager().getAutoHashtagCount(), activity, R.string.pref_max_auto_hashtags)
            if(autoCount>0){
                autoCount-=1
                AppPreferences.getPreferences(activity).putInt(activity, R.string.pref_max_auto_hashtags, autoCount)
            }else{
                var purchased = AppPreferences.getPreferences(activity).getInt(activity, R.string.pref_additional_hashtags)
                if(purchased > 0){
                    purchased -= 1
                    AppPreferences.getPreferences(activity).putInt(activity, R.string.pref_additional_hashtags, purchased)
                }
            }
        }

        /**
         * Shows the time left until generation unlocks, measured from the stored start date plus
         * the remote delay. A null activity or a missing start date shows nothing.
         */
        fun showLockDialog(activity: Activity?) {
            if(activity == null)
                return

            val dialog = MessageDialog(activity)
            dialog.builder?.setPositiveButton(R.string.generic_got_it_title){_,_->}

            val currentDate = AppPreferences.getPreferences(activity).getDate("HASHTAG_GENERATION_UNLOCK_AT_START_DATE")
            if(currentDate != null){
                val unlockAt = currentDate.addMinutes(RemoteConfigManager().getAutoHashtagDelay())
                val now = Date()
                val res = unlockAt.time - now.time
                val timeRemaining = formatRemainingTime(res, activity)

                dialog.setDialogTitle(activity.getString(R.string.alert_lock_title))
                dialog.setDialogMessage(timeRemaining)
                dialog.setResumeText(activity.getString(R.string.alert_lock_resume, timeRemaining))

                val alert = dialog.builder?.create()
                alert?.show()
                // Runs after show(), because an AlertDialog creates its buttons only when it is
                // shown.
                dialog.styleButtons(alert)
            }
        }

        /**
         * Splits milliseconds into days, hours, minutes and seconds. For example, 3,723,000 ms
         * gives 3723 s, then 62 min and 1 h, which leaves 1 h, 2 min and 3 s with 0 days. A null
         * context makes the hour, minute and second parts the text "null".
         */
        fun formatRemainingTime(res: Long, context: Context?): String {
            var seconds = res / 1000
            var minutes = seconds / 60
            var hours = minutes / 60
            val days = hours / 24

            seconds %= 60
            minutes %= 60
            hours %= 24

            // AppDelegate.pluralResources stays unassigned if its setup failed, and reading it
            // then throws.
            val daysString = AppDelegate.pluralResources.getQuantityString(R.plurals.generic_day, days.toInt(),days)

            val hourString = context?.getString(R.string.generic_hour,hours)
            val minuteString = context?.getString(R.string.generic_minute,minutes)
            val secondString = context?.getString(R.string.generic_second,seconds)

            var timeRemaining: String
            // A leading unit is dropped only while every larger unit is zero. So 1 h 0 min 5 s
            // keeps all three parts, 0 h 0 min 5 s keeps only seconds, and all zeros gives "".
            if(days == 0L){
                timeRemaining = "$hourString $minuteString $secondString"
                if(hours == 0L){
                    timeRemaining = "$minuteString $secondString"
                    if(minutes == 0L) {
                        timeRemaining = secondString.toString()
                        if(seconds == 0L)
                            timeRemaining = ""
                    }
                }
            }else{
                timeRemaining = "$daysString $hourString $minuteString $secondString"
            }

            return timeRemaining
        }

        /**
         * Walks the view tree recursively and sets inter-word justification on every TextView,
         * which includes buttons and edit fields. Below API 26 nothing changes, but the walk still
         * runs. A null layout returns at once.
         */
        fun enableJustification(layout: ViewGroup?) {
            if (layout == null)
                return

            val childCount = layout.childCount
            for (i in 0 until childCount) {
                val childView = layout.getChildAt(i)
                if (childView is TextView) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        childView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                    }
                } else if (childView is ViewGroup)
                    enableJustification(childView)
            }
        }

        /**
         * AppDelegate calls it before the install source is read. getInstallerName reads everything
         * from the context it is given, so nothing has to be prepared here.
         */
        fun initialize(context: Context) {
        }

        /**
         * Maps three known store installer packages to display labels and returns any other
         * installer package name unchanged. A null or empty installer, or any error thrown by the
         * lookup, gives "Unknown".
         */
        fun getInstallerName(context: Context): String {
            var name = "Unknown"
            try {
                val installerPackageName = context.packageManager
                    .getInstallerPackageName(context.packageName)
                if (installerPackageName != null) {
                    name = when (installerPackageName) {
                        "" -> "Unknown"
                        "com.amazon.venezia" -> "Amazon App"
                        "com.android.vending" -> "Google Play"
                        "com.sec.android.app.samsungapps" -> "Samsung App Store"
                        else -> installerPackageName // unknown so return the package name
                    }
                }
            } catch (error: Throwable) {
                name = "Unknown"
            }

            return name
        }
    }
}
