package com.talrevex.hashtagify

import com.talrevex.hashtagify.utils.AppPreferences
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric keeps app classes loaded from one test to the next, while each test gets a new
 * application with empty storage. AppPreferences holds the SharedPreferences of the process for
 * its whole life, so it is dropped before each test's application starts, as a new process would.
 */
class FreshAppState : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        AppPreferences::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }.set(AppPreferences, null)
    }
}
