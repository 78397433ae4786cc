/*
 * Shows the app's settings screen from an XML preference resource, backed by the app's own
 * shared-preferences file, and keeps the max-hashtags summary in sync with the stored value.
 * onCreate wires the screen: it limits the max-hashtags field to whole numbers 1 to 100 and seeds
 * a default hashtag convention. While the fragment is resumed it listens for preference changes
 * and refreshes that summary. Taps on about items open feedback, sharing, donation or web pages.
 */
package com.talrevex.hashtagify.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.text.InputFilter
import android.text.Spanned
import com.talrevex.ankit.views.WebviewActivity
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.ui.donations.DonationsActivity
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.HashtagHelper
import com.talrevex.hashtagify.utils.getIntStoredAsString
import com.talrevex.hashtagify.utils.putString

class SettingsFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		// The file name must be set before the resource is inflated so that the preferences read
		// and write that file instead of the default one.
		preferenceManager.sharedPreferencesName = AppPreferences.getPrefsName(activity)
		addPreferencesFromResource(R.xml.preferences)
		
		if(activity != null) {
			updateMaxHashtagsPrefSummary(AppPreferences.getPreferences(activity))
			updateAbout()
		}
		
		// The filter checks the text the field would hold after the edit, not just the typed
		// characters.
		val editText = (findPreference(getString(R.string.pref_max_hashtags)) as EditTextPreference).editText
		editText.filters = arrayOf<InputFilter>(object : InputFilter {
			override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): String? {
				try {
					// Remove the string out of destination that is to be replaced
					val destString: String = dest.toString()
					// Builds the text after the edit by putting the new input between the kept
					// parts of the old text. For example, old text "10" with "5" typed at the end
					// gives "105", which is over 100, so the key press is dropped.
					val resultingTxt = destString.substring(0, dstart) + source.subSequence(start, end).toString() + destString.substring(dend)
					val inputRange: Int = Integer.parseInt(resultingTxt)
					// Add ability to enter only numbers in a specific range
					return if (inputRange in 1..100) {
						// Returning null keeps the input as typed. Returning an empty string
						// replaces it with nothing.
						null
					} else {
						""
					}
				} catch (nfe: NumberFormatException) { }
				// Reached when the text is not a number, such as an empty or too-long result.
				return ""
			}
		})
		
		val hashtagFormatPref: ListPreference = findPreference(getString(R.string.pref_hashtag_convention)) as ListPreference
		if(hashtagFormatPref.value == null){
			// Only when nothing is stored yet: selects the third entry of the list's values as the
			// starting choice.
			hashtagFormatPref.setValueIndex(2)
		}
	}
	
	override fun onResume() {
		// Registering here and unregistering in onPause means summary updates only run while the
		// screen is showing.
		super.onResume()
		
		//Register the listeners for the shared preferences
		AppPreferences.getPreferences(activity).registerOnSharedPreferenceChangeListener(this)
	}
	
	override fun onPause() {
		super.onPause()
		
		//Unregister listeners from the shared preferences
		AppPreferences.getPreferences(activity).unregisterOnSharedPreferenceChangeListener(this)
	}
	
	override fun onAttach(context: Context) {
		super.onAttach(context)
		
		// Sets the summary again when the fragment is attached.
		updateMaxHashtagsPrefSummary(AppPreferences.getPreferences(context))
	}
	
	/***************************************
	 * SharedPrefsListener Implementation   *
	 ***************************************/
	override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String) {
		// Only the max-hashtags key is handled. Changes to any other key are ignored.
		when (key) {
			//FOR 'MAX HASHTAGS' PREF
			getString(R.string.pref_max_hashtags) -> {
				
				try {
					updateMaxHashtagsPrefSummary(prefs)
					
				} catch (exception: Exception) {
					// If the summary update throws, the default count is written back as a string.
					// That write fires this listener again for the same key, which retries the
					// summary with the default value.
					AppPreferences.getPreferences(activity).putString(activity, R.string.pref_max_hashtags, resources.getInteger(R.integer.pref_max_hashtags_default).toString())
				}
			}
		}
	}
	/*********************************************
	 * END OF --------- SharedPrefsListener       *
	 *********************************************/
	
	override fun onPreferenceTreeClick(screen: PreferenceScreen?, preference: Preference?): Boolean {
		// Each branch first checks that the tapped item exists on this screen before starting its
		// action.
		when (preference?.key) {
			
			//-------ABOUT PREFERENCES SCREEN
			getString(R.string.pref_app_rate) -> if (findPreference(getString(R.string.pref_app_rate)) != null) HashtagHelper.openPlayStoreListing(activity)
			
			getString(R.string.pref_contact_us) -> if (findPreference(getString(R.string.pref_contact_us)) != null) HashtagHelper.sendFeedback(activity)
			
			getString(R.string.pref_app_share) -> if (findPreference(getString(R.string.pref_app_share)) != null) HashtagHelper.shareApp(activity)
			
			getString(R.string.pref_donations) -> if (findPreference(getString(R.string.pref_donations)) != null) DonationsActivity.startActivity(activity)
			
			getString(R.string.pref_privacy_policy) -> if (findPreference(getString(R.string.pref_privacy_policy)) != null) {
				WebviewActivity.launch(activity, "https://hashtagify.app/privacy-policy", getString(R.string.settings_item_privacy_policy))
			}
			
			getString(R.string.pref_help_translate) -> if (findPreference(getString(R.string.pref_help_translate)) != null) {
				WebviewActivity.launch(activity!!, "https://docs.google.com/forms/d/1ONs0S9eZrWok4TYg4lbPOuSRM78lnxVyn3S8u8nT6ck", getString(R.string.settings_item_translation_help))
			}
			
			getString(R.string.pref_new_features) -> if (findPreference(getString(R.string.pref_new_features)) != null) {
				WebviewActivity.launch(activity!!, "https://docs.google.com/forms/d/1EJHmS8cv_TPP2P0mnxFvpLjjdOIhr0HrNOQhYP4IoYo", getString(R.string.settings_item_new_features))
			}
		}
		
		// The base class still handles every tap, so nested screens keep opening.
		return super.onPreferenceTreeClick(screen, preference)
	}
	
	/********************************
	 * PRIVATE UI UPDATE METHODS     *
	 ********************************/
	private fun updateMaxHashtagsPrefSummary(preferences: SharedPreferences) {
		val pref = findPreference(getString(R.string.pref_max_hashtags))
		// findPreference returns null if the key is missing, and the summary is then left alone.
		// The stored count is read as an int from its string form and put into the summary text.
		pref?.summary = getString(R.string.settings_item_limit_max_number_summary, preferences.getIntStoredAsString(activity, R.string.pref_max_hashtags, R.integer.pref_max_hashtags_default))
	}
	
	private fun updateAbout() {
		val appNamePref = findPreference(getString(R.string.pref_app_name))
		appNamePref?.summary = getString(R.string.app_name)
		
		val appVersionPref = findPreference(getString(R.string.pref_app_version))
		// The version summary is fixed text, not read from the package.
		appVersionPref?.summary = "1.0.55"
		
		val appContactUsPref = findPreference(getString(R.string.pref_contact_us))
		appContactUsPref?.summary = getString(R.string.settings_item_contact_us_summary)
	}
	/********************************
	 * END OF PRIVATE UI UPDATE      *
	 ********************************/
}
