/*
 * Hosts a nested DonationInfoFragment, distinct from the package-level class of that name, inside
 * the generic activity_base layout. The toolbar's navigation icon is a tinted close icon. onCreate
 * checks contentFrame for an existing fragment and adds a new one only when none is found, so a
 * fragment the fragment manager restores after recreation is not added a second time.
 */
package com.talrevex.hashtagify.ui.donations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.BaseActivity
import com.talrevex.hashtagify.base.LifecycleFragment
import com.talrevex.hashtagify.shared.tintDrawable
import com.common.android.app.ui.fragment.helper.FragmentHelper
import kotlinx.android.synthetic.main.activity_base.*
import org.jetbrains.anko.startActivity

class DonationsInfoActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity<DonationsInfoActivity>()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(getString(R.string.popularity_toolbar_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_close)
        // navigationIcon was just set from ic_close on the line above, and the !! relies on that
        // order.
        toolbar.navigationIcon!!.tintDrawable(this, R.color.colorSecondary)
        // Inside this class the name refers to the nested
        // DonationsInfoActivity.DonationInfoFragment, which is why newInstance resolves below.
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as DonationInfoFragment?
        if (fragment == null) {
            fragment = DonationInfoFragment.newInstance()
            FragmentHelper.addFragment(this, fragment, R.id.contentFrame)
        }
    }

    /**
     * Its only work is inflating fragment_donations_info without attaching it; newInstance takes
     * no arguments and sets no Bundle.
     */
    class DonationInfoFragment : LifecycleFragment() {

        companion object {
            fun newInstance() : DonationsInfoActivity.DonationInfoFragment {
                return DonationsInfoActivity.DonationInfoFragment()
            } }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                  savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_donations_info, container, false)
        }
    }
}
