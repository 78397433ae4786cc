/*
 * Hosts the categories list screen. It sets the toolbar as the action bar with an up arrow and
 * places a CategoriesFragment in the content frame, unless the fragment manager already holds one
 * there. Both menu item selection and up navigation are treated as a back press.
 */
package com.talrevex.hashtagify.ui.categories

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.AdActivity
import com.common.android.kit.ui.fragment.extensions.addFragmentToActivity

@SuppressLint("Registered")
class CategoriesActivity : AdActivity() {

    override fun onAdFinished(param: Any?) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_categories)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setTitle(getString(R.string.categories_toolbar_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // After recreation the fragment manager restores the earlier fragment, so reusing it
        // avoids adding a second copy to the same frame.
        var categoriesFragment = supportFragmentManager
                .findFragmentById(R.id.contentFrame) as CategoriesFragment?

        if (categoriesFragment == null) {
            categoriesFragment = CategoriesFragment.newInstance()

            addFragmentToActivity(categoriesFragment, R.id.contentFrame)
        }
    }

    /**
     * Every menu item, not only home, ends in a back press and is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()

        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return true
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, CategoriesActivity::class.java)
            context.startActivity(intent)
        }
    }
}
