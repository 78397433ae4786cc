/*
 * Shows one onboarding page made of a front image, a back image, a title and a text. Each setter
 * stores its value and then calls reflectParametersInView, which pushes all four stored values
 * into the holder views. The setters can run before the view exists: the holder views are null
 * until onCreateView, so the push skips them, and onCreateView then applies the stored values once
 * it has found the views. The holder getters return null until onCreateView has run.
 */
package com.talrevex.hashtagify.ui.onboarding

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrevex.hashtagify.R

class OnboardingFragment: Fragment() {
    private var rootView: FrameLayout? = null
    private var backImageHolderView: ImageView? = null
    private var frontImageHolderView: ImageView?= null
    private var textHolderView: TextView? = null
    private var titleHolderView: TextView? = null

    private var frontImageRes:  Int? = null
    private var backImageRes:   Int? = null

    private var title: CharSequence? = null

    private var text: CharSequence? = null


    companion object {
        fun newInstance() : OnboardingFragment {
            return OnboardingFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast throws ClassCastException if the root of fragment_onboarding is not a
        // FrameLayout.
        rootView = inflater.inflate(R.layout.fragment_onboarding, container, false) as FrameLayout

        frontImageHolderView = rootView!!.findViewById<ImageView>(R.id.page_fragment_imageHolderFront)
        backImageHolderView = rootView!!.findViewById<ImageView>(R.id.page_fragment_imageHolderBack)
        textHolderView = rootView!!.findViewById<TextView>(R.id.page_fragment_textHolder)
        titleHolderView = rootView!!.findViewById<TextView>(R.id.page_fragment_titleHolder)

        // This applies any values that setters stored before the view existed.
        reflectParametersInView()

        return rootView!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance is kept across configuration changes, so the stored resources and
        // texts survive and are applied again in the next onCreateView.
        retainInstance = true
    }

    /**
     * All four values are reapplied on every call, not just the one that changed. Any holder that
     * is still null is skipped.
     */
    private fun reflectParametersInView() {

        frontImageHolderView?.let {
            Glide.with(this).load(frontImageRes).into(it)
        }
        backImageHolderView?.let {
            Glide.with(this).load(backImageRes).into(it)
        }

        textHolderView?.let {
            it.text = null
            it.text = text
        }
        titleHolderView?.let {
            it.text = null
            it.text = title
        }
    }

    fun setFrontImageRes(resId: Int) {
        frontImageRes = resId
        reflectParametersInView()
    }

    fun getFrontImageHolder(): View? = frontImageHolderView

    fun setBackImageRes(resId: Int) {
        backImageRes = resId
        reflectParametersInView()
    }
    fun getBackImageHolder(): View? = backImageHolderView

    fun setTitle(text: CharSequence) {
        title = text
        reflectParametersInView()
    }
    fun getTitle(): CharSequence? = title

    fun getTitleHolder(): View? = titleHolderView

    fun setText(text: CharSequence) {
        this.text = text
        reflectParametersInView()
    }
    fun getText(): CharSequence? = text

    fun getTextHolder(): View? = textHolderView

}
