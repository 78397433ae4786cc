package com.talrevex.hashtagify.base

import com.talrevex.ankit.commons.LifecycleLoggingActivity

/**
 * The app's activity base: ankit's lifecycle-logging activity.
 */
abstract class BaseActivity : LifecycleLoggingActivity()
