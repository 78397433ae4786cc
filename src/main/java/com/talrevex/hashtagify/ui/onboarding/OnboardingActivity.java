/*
 * Runs a four-page sliding intro built on IntroActivity. onCreate sets a theme without an action
 * bar, hides the status bar and installs a parallax page transformer. onStart styles the skip,
 * done and next buttons and a dot indicator. generatePages builds one OnboardingFragment per index
 * of four parallel resource arrays. The final button opens MainActivity and hands the library a
 * preferences editor that stores a true flag under DISPLAY_ONCE_KEY.
 */
package com.talrevex.hashtagify.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.talrevex.hashtagify.R;
import com.talrevex.hashtagify.ui.MainActivity;
import com.matthewtamlin.sliding_intro_screen_library.buttons.IntroButton;
import com.matthewtamlin.sliding_intro_screen_library.buttons.IntroButtonAccessor;
import com.matthewtamlin.sliding_intro_screen_library.core.IntroActivity;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;
import com.matthewtamlin.sliding_intro_screen_library.transformers.ParallaxTransformer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Showing the onboarding sequence to the user
 */
public class OnboardingActivity extends IntroActivity {
    /**
     * TEXTS, TITLES, BACK_IMAGES and FRONT_IMAGES are indexed together by page. generatePages
     * loops to TITLES.length, so the other three arrays must be at least as long, or page building
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TEXTS = {
            R.string.onboarding_1_text,
            R.string.onboarding_2_text,
            R.string.onboarding_3_text,
            R.string.onboarding_4_text,
    };

    private static final int[] TITLES = {
            R.string.onboarding_1_title,
            R.string.onboarding_2_title,
            R.string.onboarding_3_title,
            R.string.onboarding_4_title,
    };

    private static final int[] BACK_IMAGES = {
            R.raw.intro_1_back,
            R.raw.intro_2_back,
            R.raw.intro_3_back,
            R.raw.intro_4_back
    };

    private static final int[] FRONT_IMAGES = {
            R.raw.intro_1_front,
            R.raw.intro_2_front,
            R.raw.intro_3_front,
            R.raw.intro_4_front
    };

    /**
     * These are the preferences file and key written by the final button's behaviour; being
     * public, code elsewhere can read the same flag.
     */
    public static final String DISPLAY_ONCE_PREFS = "display_only_once_spfile";
    public static final String DISPLAY_ONCE_KEY = "display_only_once_spkey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to any views the base class
        // creates there.
        setTheme(R.style.NoActionBar);
        super.onCreate(savedInstanceState);

        hideStatusBar();
        configureTransformer();
    }

    @Override
    protected void onStart() {
        // Styling is done in onStart, so it is reapplied each time the activity becomes visible
        // again.
        super.onStart();

        //Get button accessor objects
        IntroButtonAccessor skipButtonAccessor = getLeftButtonAccessor();
        // The library's final and right buttons are styled below as the done and next buttons.
        IntroButtonAccessor doneButtonAccessor = getFinalButtonAccessor();
        IntroButtonAccessor continueButtonAccessor = getRightButtonAccessor();

        //Get font
        Typeface skipFont = ResourcesCompat.getFont(this, R.font.googlesans_medium);

        //configure skip button
        skipButtonAccessor.setTextColor(getResources().getColor(R.color.colorTextItem));
        skipButtonAccessor.setTypeface(skipFont);
        skipButtonAccessor.setText(getText(R.string.generic_skip_title), null);

        //Configure done button
        doneButtonAccessor.setTextColor(getResources().getColor(R.color.colorTextItem));
        doneButtonAccessor.setTypeface(skipFont);
        doneButtonAccessor.setText(getText(R.string.generic_done_title), null);

        //configure continue button
        Drawable continueGraphic = ContextCompat.getDrawable(this, R.drawable.ic_arrow_next);

        // getDrawable may return null, in which case tinting is skipped; setIcon still receives
        // the possibly null drawable.
        if (continueGraphic != null) {
            DrawableCompat.setTint(continueGraphic, ContextCompat.getColor(this, R.color.colorTextItem));
        }

        continueButtonAccessor.setIcon(continueGraphic, null);

        //configure the indicator
        DotIndicator indicator = new DotIndicator(this);
        indicator.setSelectedDotColor(getResources().getColor(R.color.colorTextItemSection));
        indicator.setUnselectedDotColor(getResources().getColor(R.color.colorTextItem));
        setProgressIndicator(indicator);
    }

    @Override
    protected Collection<Fragment> generatePages(Bundle savedInstanceState) {
        // A fresh set of pages is created on every call; savedInstanceState is not consulted.
        Collection<Fragment> output = new ArrayList<>();

        for (int i = 0; i < TITLES.length; i++) {
            // Each fragment takes the i-th entry of every array; for example, i = 0 pairs
            // intro_1_front, intro_1_back, onboarding_1_text and onboarding_1_title.
            OnboardingFragment fragment = OnboardingFragment.Companion.newInstance();
            fragment.setFrontImageRes(FRONT_IMAGES[i]);
            fragment.setBackImageRes(BACK_IMAGES[i]);
            fragment.setText(getString(TEXTS[i]));
            fragment.setTitle(getString(TITLES[i]));
            output.add(fragment);
        }

        return output;
    }

    @Override
    protected IntroButton.Behaviour generateFinalButtonBehaviour() {
        // The editor is built here but not applied here; the pending putBoolean is passed to
        // ProgressToNextActivity together with the MainActivity intent.
        SharedPreferences prefs = getSharedPreferences(DISPLAY_ONCE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit().putBoolean(DISPLAY_ONCE_KEY, true);
        Intent intent = new Intent(this, MainActivity.class);
        return new IntroButton.ProgressToNextActivity(intent, prefsEdit);
    }

    private void configureTransformer() {
        ParallaxTransformer transformer = new ParallaxTransformer();
        // Only the front image holder view is given a parallax factor, 1.3f; no other view is
        // registered with the transformer.
        transformer.setParallaxFactor(R.id.page_fragment_imageHolderFront, 1.3f);
        setPageTransformer(false, transformer);
    }
}
