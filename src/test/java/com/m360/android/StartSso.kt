/*
 * Starts the SSO screen under Robolectric against a local seeded backend and prints its state
 * instead of asserting it. The backend's URL is published as a system property before the activity
 * is built.
 */
package com.m360.android

import android.view.View
import android.webkit.WebView
import com.m360.android.backend.ReplacementBackend
import com.m360.android.login.ui.login.sso.SsoActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command, not part of the test run: boots the app against the replacement
 * backend seeded from stubs/backend/seed.json, opens the SSO screen for the seed's first account as
 * the email screen would, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartSso {
    @Test
    fun start() {
        // use closes the backend when the block ends, even if a later step throws.
        ReplacementBackend().seed(File("stubs/backend/seed.json").readText()).start().use { backend ->
            System.setProperty(App.BACKEND_URL_PROPERTY, backend.url)
            // This is the first account in the map's order. An empty account map throws
            // NoSuchElementException here.
            val email = backend.accounts.keys.first()
            val ssoUrl = "${backend.url}/sso?email=$email"
            // setup drives the activity through its start-up lifecycle, so its views exist and
            // hold their first state when read below.
            val activity = Robolectric.buildActivity(SsoActivity::class.java, SsoActivity.newIntent(app, email, ssoUrl)).setup().get()
            val webView = activity.requireViewById<WebView>(R.id.ssoWebView)
            println("SSO screen for ${app.graph.authRepository.getCurrentUserEmail()}")
            println("  title: ${activity.title}")
            // lastLoadedUrl is recorded by Robolectric's shadow of the WebView, which loads no
            // real page.
            println("  web page: ${shadowOf(webView).lastLoadedUrl} (${webView.visibility.describe()})")
            println("  loading indicator: ${activity.requireViewById<View>(R.id.ssoLoading).visibility.describe()}")
            println("  error message: ${activity.requireViewById<View>(R.id.ssoError).visibility.describe()}")
        }
    }

    /**
     * INVISIBLE and GONE both print as hidden.
     */
    private fun Int.describe() = if (this == View.VISIBLE) "shown" else "hidden"
}
