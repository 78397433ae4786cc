/*
 * Lets the user create a new hashtag group or edit an existing one, received as a parcelable
 * inside a nested bundle. On creation it injects its dependencies, passes the API to the
 * presenter, registers itself as the presenter's view and asks it to load the group. It then
 * reacts through the EditHashtagsView callbacks below. The text of etHashtags is the working
 * state: the counter bar follows it, sorting rewrites it, and saving parses it into Realm objects.
 * Comparing that text with initialHashtags decides whether leaving the screen asks to save first.
 */
package com.talrevex.hashtagify.ui.edit

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.BaseActivity
import com.talrevex.hashtagify.data.Hashtag
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.shared.ApiInterface
import com.talrevex.hashtagify.shared.AppDelegate
import com.talrevex.hashtagify.shared.HashtagSettings
import com.talrevex.hashtagify.ui.popularity.PopularityActivity
import com.talrevex.hashtagify.utils.Analytics
import com.talrevex.hashtagify.utils.HashtagHelper
import com.talrevex.hashtagify.utils.IdGenerator
import com.talrevex.hashtagify.views.animation.ProgressBarAnimation

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_edit_hashtaggroup.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.selector

import java.util.Date
import java.util.regex.Matcher
import javax.inject.Inject

class EditHashtagGroupActivity : BaseActivity(), EditHashtagsView {
    enum class EditHashtagGroupState {
        STATE_NEW_HASHTAGS,
        STATE_EDIT_HASHTAGS
    }

    /**
     * Last value drawn on the counter bar, so the next animation starts where the previous one
     * ended.
     */
    private var currentProgressValue: Float = 0f

    /**
     * Holds the name of an EditHashtagGroupState; it is assigned only in onHashtagGroupLoaded,
     * which must run before onBackPressed reads it.
     */
    private lateinit var currentState: String
    private var currentHashtags: String? = null
    private var hashtagGroup: HashtagGroup? = null
    /**
     * Null for a new group. After a successful save it is set to the saved text, so the next back
     * check sees no change.
     */
    private var initialHashtags: String? = null

    @Inject lateinit var mAPI: ApiInterface
    @Inject lateinit var mEditHashtagsPresenter: EditHashtagsPresenter

    companion object {
        private val BUNDLE_HASHTAG_GROUP = "editHashtagBundle"
        private val INTENT_HASHTAG_GROUP = "hashtagGroup"
        /**
         * A null group opens the screen in new-group mode. onCreate reads the group back through
         * the same two keys, outer bundle first, then the parcelable.
         */
        fun startActivity(context: Context, hashtagGroup: HashtagGroup?) {
            val intent = Intent(context, EditHashtagGroupActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(INTENT_HASHTAG_GROUP, hashtagGroup)
            intent.putExtra(BUNDLE_HASHTAG_GROUP, bundle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_hashtaggroup)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

        // Must run before mAPI or the presenter is touched, because both are lateinit and only
        // injection sets them.
        AppDelegate.injector.inject(this)
        mEditHashtagsPresenter.setApiInterface(mAPI)
        mEditHashtagsPresenter.onViewCreated(this)

        // Relies on the bundle extra being present, which the companion's startActivity always
        // supplies.
        hashtagGroup = intent.getBundleExtra(BUNDLE_HASHTAG_GROUP).getParcelable(INTENT_HASHTAG_GROUP)
        initialHashtags = hashtagGroup?.hashtagsToString()

        // onHashtagGroupLoaded treats a null group as a new one and a non-null group as an edit.
        mEditHashtagsPresenter.loadHashtagGroup(hashtagGroup)
        mEditHashtagsPresenter.handleEdition(findViewById(R.id.etHashtags),
                findViewById(R.id.progressBarPopularity),
                findViewById(R.id.popularityContainer),
                findViewById(R.id.tvPopularityHashtag),
                findViewById(R.id.tvPopularity),
                findViewById(R.id.container))

    }

    override fun onStop() {
        super.onStop()
        val title: EditText = findViewById(R.id.etHashtagGroupTitle)
        title.clearFocus()
        val hashtags: EditText = findViewById(R.id.etHashtags)
        hashtags.clearFocus()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edithashtags, menu)
        return true
    }

    /**
     * Returns true for every item, including the else branch, whose result from super is not used.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> saveHashtags()
            R.id.action_sort -> sortHashtags()
            R.id.action_popularity -> {
                val bundle = Bundle()
                bundle.putString("screen", "edit")
                Analytics.logEvent(this, "show_popularity", bundle)

                val hashtags = ArrayList<String>()
                // Takes capture group 1 of each hashtag match in the current text, in text order,
                // as the list shown on the popularity screen.
                val matcher = HashtagHelper.matchHashtags(etHashtags.text.toString())
                while (matcher.find()) {
                    hashtags += matcher.group(1)
                }
                PopularityActivity.startActivity(this, hashtags)
            }
            android.R.id.home -> {
                onBackPressed()
            }
            else -> super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Three outcomes: text unchanged closes at once; a new group with empty text also closes at
     * once; any other change asks first. A new group starts with initialHashtags null, and the
     * text is never null, so a new group always counts as changed.
     */
    override fun onBackPressed() {
        currentHashtags = etHashtags.text.toString()
        if (initialHashtags != currentHashtags) {
            if (currentState == EditHashtagGroupState.STATE_NEW_HASHTAGS.name
                    && currentHashtags.isNullOrEmpty()) {
                super.onBackPressed()
            } else {
                // Unsaved changes: offer to save them or leave without saving
                alert(R.string.edithashtags_hashtags_save_loss_alert_message,
                        R.string.edithashtags_hashtags_save_loss_alert_title) {
                    // saveHashtags closes the screen itself once the group is stored.
                    positiveButton(R.string.generic_save_title) {
                        saveHashtags()
                    }
                    negativeButton(R.string.generic_leave_title) {
                        // Calls the activity's own super implementation, leaving without saving
                        // anything.
                        super.onBackPressed()
                    }
                }.show()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A generated group hides its title field and divider, so only its hashtags can be edited.
     */
    override fun onHashtagGroupLoaded(hashtagGroup: HashtagGroup?) {
        if (hashtagGroup == null) {
            supportActionBar?.title = getString(R.string.edithashtags_toolbar_new_title)
            currentState = EditHashtagGroupState.STATE_NEW_HASHTAGS.name
        } else {
            supportActionBar?.title = getString(R.string.edithashtags_toolbar_edit_title)
            currentState = EditHashtagGroupState.STATE_EDIT_HASHTAGS.name
            if (hashtagGroup.type == HashtagGroupType.GENERATED.type) {
                val etHashtagGroupTitle: EditText = findViewById(R.id.etHashtagGroupTitle)
                etHashtagGroupTitle.visibility = View.GONE

                val divider: View = findViewById(R.id.dividerView)
                divider.visibility = View.GONE
            }
        }

        if (currentState == EditHashtagGroupState.STATE_EDIT_HASHTAGS.name) {
            // Builds "#title " for each hashtag, so the titles a and b give "#a #b " with a
            // trailing space.
            var hashtags: String = ""
            // In edit state the group is non-null by the branch above; its hashtags list must also
            // be non-null.
            hashtagGroup!!.hashtags!!.forEach {
                hashtags += String.format("#%s ", it.title)
            }

            etHashtags.setText(hashtags, TextView.BufferType.EDITABLE)

            val etHashtagGroupTitle: EditText = findViewById(R.id.etHashtagGroupTitle)
            etHashtagGroupTitle.setText(hashtagGroup.title, TextView.BufferType.EDITABLE)
        }
        findViewById<EditText>(R.id.etHashtags).background.clearColorFilter()
        findViewById<EditText>(R.id.etHashtagGroupTitle).background.clearColorFilter()
        // Places the cursor after the last character, so typing appends to the loaded hashtags.
        etHashtags.setSelection(etHashtags.text.length)
        etHashtags.requestFocus()

        // The watcher is added only after setText, so loading the text does not call showProgress.
        // This delayed call draws the first count instead.
        Handler().postDelayed({ showProgress() }, 500)

        // Each later edit, including text replaced by sorting, recounts the hashtags and animates
        // the bar.
        etHashtags.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = showProgress()
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    override fun onHashtagGroupSorted(sortedHashtags: String) {
        // Replacing the text fires the watcher, so the counter bar updates without an explicit
        // call.
        etHashtags.setText(sortedHashtags)
        val popularityContainer: RelativeLayout = findViewById(R.id.popularityContainer)
        popularityContainer.visibility = View.GONE
        Toast.makeText(this, R.string.edithashtags_hashtags_toast_message_sorted, Toast.LENGTH_SHORT).show()
    }

    override fun onRetrySortByPopularity() {
        val container = findViewById<RelativeLayout>(R.id.container)
        val snackMessage = getString(R.string.edithashtags_hashtags_menu_action_sort_retry)
        val snackAction = getString(R.string.generic_retry_title)
        // The retry action runs the popularity sort again on the text as it is at tap time and
        // logs a sort_retry event.
        Snackbar.make(container, snackMessage, Snackbar.LENGTH_LONG).setAction(snackAction,
                {
                    mEditHashtagsPresenter.sortByPopularity(etHashtags.text.toString(), this)
                    val bundle = Bundle()
                    bundle.putString("screen", "edit")
                    bundle.putString("type", "popularity")
                    Analytics.logEvent(this, "sort_retry", bundle)
                }).show()
    }

    override fun onError(e: Throwable?) {
        val errorTitle = getString(R.string.generic_error_title)
        Toast.makeText(this, errorTitle, Toast.LENGTH_SHORT).show()
    }

    override fun onError(idRes: Int) {
        Toast.makeText(this, idRes, Toast.LENGTH_SHORT).show()
    }

    /**
     * Counts hashtag matches in the text and turns them into a whole percentage of the allowed
     * maximum. The division is on integers before conversion: 7 hashtags with a maximum of 30 give
     * 700 / 30 = 23, so 23.0. A maximum of 0 would throw on division.
     */
    fun showProgress() {
        val matcher: Matcher = HashtagHelper.matchHashtags(etHashtags.text.toString())
        var hashtagsCount = 0
        while (matcher.find()) hashtagsCount++

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val context = progressBar.context

        val maxHashtags = HashtagSettings.getMaxHashtags(context)
        val newProgress: Float

        // Below Android N the bar is not updated at all, and currentProgressValue keeps its old
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Share of the allowed hashtag count, in percent; above 100 the bar turns red
            newProgress = (hashtagsCount * 100 / maxHashtags).toFloat()
            // With 35 hashtags and a maximum of 30, 3500 / 30 = 116, which is above 100, so the
            // bar turns red.
            if (newProgress > 100)
                progressBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorRed))
            else
                progressBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorGreen))

            val anim = ProgressBarAnimation(findViewById(R.id.progressBar), currentProgressValue, newProgress)
            anim.duration = 300
            findViewById<ProgressBar>(R.id.progressBar).startAnimation(anim)
            // Stored after the animation starts so the next call animates from this value.
            currentProgressValue = newProgress
        }
    }

    /**
     * Hides the keyboard first so the selector dialog is not covered by it.
     */
    fun sortHashtags() {
        HashtagHelper.hideKeyboard(this, this.currentFocus)
        val bundle = Bundle()
        bundle.putString("screen", "edit")

        selector(getString(R.string.edithashtags_hashtags_menu_action_sort),
                listOf(getString(R.string.edithashtags_hashtags_menu_action_popularity),
                        getString(R.string.edithashtags_hashtags_menu_action_alphabetically))) { _, i ->
            when (i) {
                0 -> {
                    mEditHashtagsPresenter.sortByPopularity(etHashtags.text.toString(), this)
                    bundle.putString("type", "popularity")
                    Analytics.logEvent(this, "sort", bundle)
                }
                1 -> {
                    mEditHashtagsPresenter.sortAlphabetically(etHashtags.text.toString())
                    bundle.putString("type", "alphabetically")
                    Analytics.logEvent(this, "sort", bundle)
                }
            }
        }
    }

    /**
     * Empty text only shows an alert and stores nothing. Otherwise the whole update runs in one
     * Realm transaction, and the instance is closed afterwards.
     */
    fun saveHashtags() {
        if (etHashtags.text.isNullOrEmpty()) {
            val noHashtagMessage = getString(R.string.edithashtags_hashtags_no_hashtags_toast_message)
            alert(noHashtagMessage) {
                title = getString(R.string.edithashtags_hashtags_no_hashtags_toast_title)
                positiveButton(android.R.string.yes, {})
            }.show()
        } else {
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction { r ->
                if (hashtagGroup == null) {
                    // A new group gets the next id from IdGenerator and the FAVORITES type.
                    hashtagGroup = r.createObject(HashtagGroup::class.java, IdGenerator.getInstance().nextId(HashtagGroup::class.java))
                    hashtagGroup!!.type = HashtagGroupType.FAVORITES.type
                } else {
                    // The returned copy is the one Realm manages, so it replaces the field and
                    // every later change in this block is written to the stored group.
                    hashtagGroup = r.copyToRealmOrUpdate(hashtagGroup!!)
                }

                // Only set when missing, so editing an existing group keeps its original creation
                // date.
                if (hashtagGroup!!.createdAt == null) {
                    hashtagGroup!!.createdAt = Date()
                }

                val etHashtagGroupTitle: EditText = findViewById(R.id.etHashtagGroupTitle)
                hashtagGroup!!.title = etHashtagGroupTitle.text.toString()
                // Deletes the old Hashtag objects from Realm, not only the links, so replaced
                // hashtags are not left behind.
                hashtagGroup!!.hashtags!!.deleteAllFromRealm()

                val matcher = HashtagHelper.matchHashtags(etHashtags.text.toString())
                // Creates one Hashtag per match, each with a fresh id. A tag written twice in the
                // text is stored twice.
                while (matcher.find()) {
                    val hashtagMatch = matcher.group(1)
                    val hashtag = r.createObject(Hashtag::class.java, IdGenerator.getInstance().nextId(Hashtag::class.java))
                    hashtag.title = hashtagMatch
                    hashtagGroup!!.hashtags!!.add(hashtag)
                }
                // Marks the text as saved so the back handling closes the screen directly instead
                // of asking again.
                initialHashtags = etHashtags.text.toString()
                onBackPressed()
            }
            realm.close()
        }
    }
}
