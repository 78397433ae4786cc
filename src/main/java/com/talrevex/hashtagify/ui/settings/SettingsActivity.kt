/*
 * Shows the settings screen in the shared activity_base layout: a toolbar with an up arrow above
 * the preference fragment. Up navigation goes through onBackPressed, and the companion starts the
 * screen from any Context.
 */
package com.talrevex.hashtagify.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.BaseActivity

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(getString(R.string.settings_toolbar_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // SettingsFragment is a framework PreferenceFragment, so it goes through fragmentManager.
        // A fragment restored after recreation is reused rather than added twice.
        if (fragmentManager.findFragmentById(R.id.contentFrame) == null) {
            fragmentManager.beginTransaction().add(R.id.contentFrame, SettingsFragment()).commit()
        }
    }

    /**
     * Returning true marks the up event as handled once the back path has run.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
