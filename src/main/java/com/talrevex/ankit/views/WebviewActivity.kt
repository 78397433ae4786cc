/*
 * Shows a URL in a full-screen WebView with an optional toolbar title and a progress bar that is
 * visible while each page loads. Callers start it through WebviewLauncher.launch, which packs the
 * URL, title and action-bar choice into intent extras that onCreate reads back. Links stay inside
 * the WebView through the custom client, and Back walks the WebView history before leaving the
 * activity.
 */
package com.talrevex.ankit.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.talrevex.ankit.R
import com.talrevex.ankit.commons.LifecycleLoggingActivity

/**
 * A simple [AppCompatActivity] that loads given url in a WebView.
 */
class WebviewActivity: LifecycleLoggingActivity() {
    private val defaultUrl = "https://www.google.com"
    /**
     * Resolved lazily on first use, so neither view may be touched before setContentView in
     * onCreate.
     */
    private val webview: WebView by lazy { findViewById<WebView>(R.id.webview) }
    private val progressBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.progressBar) }

    private val webViewClient: WebViewClient =  object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // WebResourceRequest.url exists from Lollipop on; on older versions the default
            // handling is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               view?.loadUrl(request?.url.toString())
               // Loaded above, so the WebView must not load it again.
               return true
            }

            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            progressBar.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            progressBar.visibility = View.GONE
            super.onPageFinished(view, url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(bundle: Bundle?) {
        // The theme has to be applied before super.onCreate and setContentView for it to take
        // effect.
        val hasActionBar = intent.getBooleanExtra(WebviewLauncher.KEY_HAS_ACTION_BAR, false)
        if (hasActionBar)
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar)

        super.onCreate(bundle)
        setContentView(R.layout.ankit_activity_webview)

        val url = intent?.getStringExtra(WebviewLauncher.KEY_URL_EXTRA) ?: defaultUrl
        val actionBarTitle: String = intent.getStringExtra(WebviewLauncher.ACTIVITY_TITLE)

        // setSupportActionBar throws IllegalStateException when the theme already provides a
        // window action bar; in that case the existing bar is hidden instead.
        try {
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            setSupportActionBar(toolbar)
        } catch (e: IllegalStateException) {
            supportActionBar?.hide()
        }

        // Home is enabled so that taps reach onSupportNavigateUp or onOptionsItemSelected in the
        // base class, and both of those go back.
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setTitle(actionBarTitle)

        // The client must be set before loadUrl so that the first page already drives the progress
        // bar.
        webview.webViewClient = webViewClient
        with(webview.settings) {
            javaScriptEnabled = true
            defaultTextEncodingName = "utf-8"
        }

        webview.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first steps through the WebView history; only when no history is left does the
        // default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when {
                webview.canGoBack() -> webview.goBack()
                else -> return super.onKeyDown(keyCode, event)
            }

            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * The extra keys are private, so launch is the way to build a matching intent; hasActionBar
     * defaults to false.
     */
    companion object WebviewLauncher {
        private const val KEY_URL_EXTRA = "url_extra"
        private const val ACTIVITY_TITLE = "activity_title"
        private const val KEY_HAS_ACTION_BAR = "has_actionbar"

        /**
         * To launch the activity
         */
        fun launch(context: Context, url: String, title: String, hasActionBar: Boolean = false) {
            val intent = Intent(context, WebviewActivity::class.java).apply {
                putExtra(KEY_URL_EXTRA, url)
                putExtra(ACTIVITY_TITLE, title)
                putExtra(KEY_HAS_ACTION_BAR, hasActionBar)
            }

            context.startActivity(intent)
        }
    }
}
