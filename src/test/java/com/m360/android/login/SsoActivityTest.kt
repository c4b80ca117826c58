/*
 * Drives the SSO login activity under Robolectric. open builds it with the account email and the
 * backend's SSO page, and redirect stands in for a page load by calling the web view client's
 * onPageStarted directly. A callback URL carrying a token issued by the fake backend must sign the
 * user in and finish with RESULT_OK. A forged token must show the error view and leave no account
 * user.
 */
package com.m360.android.login

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.m360.android.BackendTest
import com.m360.android.R
import com.m360.android.app
import com.m360.android.awaitUntil
import com.m360.android.core.account.data.api.entity.ApiAccountUser
import com.m360.android.core.user.core.entity.User
import com.m360.android.graph
import com.m360.android.login.ui.login.sso.SsoActivity
import com.m360.mobile.util.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 36: logging in through SSO. */
@RunWith(RobolectricTestRunner::class)
class SsoActivityTest : BackendTest() {

    @Before
    fun setUp() {
        backend.accounts["ada@example.com"] = ApiAccountUser("u1", "Ada", "c1")
    }

    /**
     * setup runs create, start and resume, so the web view has already been given the SSO URL when
     * tests inspect it.
     */
    private fun open() = Robolectric.buildActivity(
        SsoActivity::class.java,
        SsoActivity.newIntent(app, "ada@example.com", "${backend.url}/sso?email=ada@example.com"),
    ).setup().get()

    /**
     * Reaches the WebViewClient the activity installed through the Robolectric shadow, since no
     * real page loads here.
     */
    private fun SsoActivity.redirect(url: String) {
        val webView = requireViewById<WebView>(R.id.ssoWebView)
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
    }

    @Test
    fun `the token of the SSO redirect signs the user in and routes to the logged screen`() {
        val activity = open()
        assertEquals("${backend.url}/sso?email=ada@example.com", shadowOf(activity.requireViewById<WebView>(R.id.ssoWebView)).lastLoadedUrl)
        // The email from the intent is both stored as the current user email and shown as the
        // activity title.
        assertEquals(listOf("ada@example.com", "ada@example.com"), listOf(graph.authRepository.getCurrentUserEmail(), activity.title.toString()))

        activity.redirect("${backend.url}/sso/callback?token=${backend.issueSsoToken("ada@example.com")}")

        // Signing in completes asynchronously, so the result is checked only once the activity is
        // finishing.
        awaitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(User("u1", "Ada", "c1"), graph.accountRepository.getAccountUser().getOrNull())
    }

    @Test
    fun `a refused token shows the error and signs nobody in`() {
        val activity = open()

        activity.redirect("${backend.url}/sso/callback?token=forged")

        awaitUntil { activity.requireViewById<View>(R.id.ssoError).visibility == View.VISIBLE }
        assertNull(graph.accountRepository.getAccountUser().getOrNull())
        assert(!activity.isFinishing)
    }

    @Test
    fun `back routes to the email screen`() {
        val activity = open()

        @Suppress("DEPRECATION")
        activity.onBackPressed()

        assert(activity.isFinishing)
        // Back ends the activity with RESULT_CANCELED for its caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
