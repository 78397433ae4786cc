/*
 * Base fragment that logs each main lifecycle step under the "Lifecycle" tag, prefixed with the
 * concrete subclass's simple name, so the logs show which screen reached which state. Once the
 * view exists, it also reports that name to Firebase Analytics as the current screen.
 */
package com.talrevex.hashtagify.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber

abstract class LifecycleFragment : Fragment() {
    private val LIFECYCLE_TAG = "Lifecycle"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(LIFECYCLE_TAG).d("${javaClass.simpleName} onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.tag(LIFECYCLE_TAG).d("${javaClass.simpleName} onCreateView")
        // Fragment's default returns null here, so subclasses that need a view override this.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag(LIFECYCLE_TAG).d("${javaClass.simpleName} onViewCreated")
        // The subclass's simple name serves as both the screen name and the screen class.
        FirebaseAnalytics.getInstance(context!!).setCurrentScreen(activity!!, javaClass.simpleName, javaClass.simpleName)
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(LIFECYCLE_TAG).d("${javaClass.simpleName} onResume")
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(LIFECYCLE_TAG).d("${javaClass.simpleName} onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(LIFECYCLE_TAG).d("${javaClass.simpleName} onDestroy")
    }
}
