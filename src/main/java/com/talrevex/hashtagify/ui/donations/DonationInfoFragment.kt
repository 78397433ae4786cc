/*
 * A fragment that shows a static layout: onCreateView inflates R.layout.fragment_popularity into
 * the container without attaching it, and onViewCreated adds nothing beyond what LifecycleFragment
 * does.
 */
package com.talrevex.hashtagify.ui.donations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.LifecycleFragment

class DonationInfoFragment: LifecycleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_popularity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
