/*
 * Full-screen activity that loads one URL, passed as an intent extra, into a WebView created in
 * code.
 */
package com.m360.android.media.ui.viewer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows a web page.
 */
class WebViewerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // JavaScript and DOM storage are enabled for script-driven pages, and a plain
        // WebViewClient keeps link navigation inside this view rather than handing it to another
        // app.
        val webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
        }
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    companion object {
        private const val EXTRA_URL = "url"

        /**
         * The only place EXTRA_URL is set, and onCreate reads it back.
         */
        fun newIntent(context: Context, url: String): Intent =
            Intent(context, WebViewerActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
