/*
 * Hosts a PopularityFragment for a list of hashtags passed in the intent, under a toolbar that
 * shows a close icon. The fragment is created and added only when contentFrame holds none, so a
 * recreated activity keeps the fragment the system restored.
 */
package com.talrevex.hashtagify.ui.popularity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.ResourceIds
import com.talrevex.hashtagify.base.BaseActivity
import com.common.android.app.ui.fragment.helper.FragmentHelper
import org.jetbrains.anko.startActivity

class PopularityActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)

        setSupportActionBar(findViewById<Toolbar>(ResourceIds.Id.toolbar))
        supportActionBar?.setTitle(getString(R.string.popularity_toolbar_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Toolbar>(ResourceIds.Id.toolbar).setNavigationIcon(R.drawable.ic_close_gradient)
        // The extra must be present, because tags.toList() dereferences it. The startActivity
        // helper below is the entry point that puts it there.
        val tags = intent.getStringArrayListExtra(INTENT_PARAM)
        var popularityFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as PopularityFragment?
        if (popularityFragment == null) {
            popularityFragment = PopularityFragment.newInstance(tags.toList())
            FragmentHelper.addFragment(this, popularityFragment, R.id.contentFrame)
        }
    }

    companion object {

        private const val INTENT_PARAM = "INTENT_PARAM"

        /**
         * Anko puts the tags into the intent under INTENT_PARAM, where onCreate reads them back.
         */
        fun startActivity(context: Context, tags: ArrayList<String>) {
            context.startActivity<PopularityActivity>(INTENT_PARAM to tags)
        }
    }
}
