/*
 * The presenter holds the sign-in state and renders it here, while the activity supplies a web
 * view whose page starts are checked for a token query parameter. onCreate saves the passed email
 * before it creates the presenter, so the auth repository already holds that email when the
 * presenter starts. Back presses go through the presenter, which answers through the
 * FlowController methods that set the result and finish. All coroutine work runs in uiScope, which
 * is cancelled in onDestroy.
 */
package com.m360.android.login.ui.login.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.m360.android.App
import com.m360.android.R
import com.m360.android.login.ui.login.sso.model.SsoUiModel
import com.m360.android.login.ui.login.sso.presenter.SsoPresenter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Signs the user in on the SSO page of their email: once the page redirects to an address carrying
 * a token, the token signs the user in. Ends with RESULT_OK once signed in, RESULT_CANCELED when the
 * user goes back to the email screen.
 */
class SsoActivity : Activity(), SsoContract.View, SsoContract.FlowController {

    /**
     * MainScope runs on the main thread, so work the presenter launches in it can update views.
     */
    private val uiScope = MainScope()
    /**
     * Assigned after the web view client is set, which works because pages load only from render,
     * after the presenter exists and has started.
     */
    private lateinit var presenter: SsoContract.Presenter
    private lateinit var webView: WebView
    private lateinit var loadingView: View
    private lateinit var errorView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sso)
        // requireViewById throws if an id is missing from the layout rather than returning null.
        webView = requireViewById(R.id.ssoWebView)
        loadingView = requireViewById(R.id.ssoLoading)
        errorView = requireViewById(R.id.ssoError)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Checked at every page start, redirects included, so the token is caught as soon
                // as an address carries it; every page carrying one calls onTokenGot, and pages
                // without it are ignored.
                Uri.parse(url).getQueryParameter(TOKEN_PARAMETER)?.let { presenter.onTokenGot(it) }
            }
        }

        // The cast throws unless the application class is App.
        val graph = (application as App).graph
        // A missing email extra leaves the stored email unchanged.
        intent.getStringExtra(EXTRA_EMAIL)?.let { graph.authRepository.saveCurrentUserEmail(it) }
        presenter = SsoPresenter(this, uiScope, this, graph.authRepository, graph.onlineLoginInteractor)
        // A missing URL extra becomes an empty string rather than null.
        presenter.start(intent.getStringExtra(EXTRA_SSO_URL).orEmpty())
    }

    override fun render(uiModel: SsoUiModel) {
        title = uiModel.email
        // The spinner and the web view take turns: whichever one is visible, the other is gone.
        loadingView.visibility = if (uiModel.loading) View.VISIBLE else View.GONE
        webView.visibility = if (uiModel.loading) View.GONE else View.VISIBLE
        // Comparing with the current address keeps repeated renders of the same model from
        // reloading the page.
        if (!uiModel.loading && webView.url != uiModel.ssoUrl) webView.loadUrl(uiModel.ssoUrl)
    }

    override fun showError() {
        // Hides the spinner but leaves the web view's visibility as it was.
        loadingView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    override fun routeToLoggedScreen() {
        // RESULT_OK tells the caller the sign-in finished.
        setResult(RESULT_OK)
        finish()
    }

    override fun routeToEmailScreen() {
        setResult(RESULT_CANCELED)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The presenter decides where back leads; the default handling that would finish the
        // activity is never called.
        presenter.onBackButtonClick()
    }

    override fun onDestroy() {
        // Cancelled before super so that pending coroutines stop before the activity is torn down.
        uiScope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_EMAIL = "email"
        private const val EXTRA_SSO_URL = "ssoUrl"
        private const val TOKEN_PARAMETER = "token"

        /**
         * Sets the two extras that onCreate reads, under the same keys.
         */
        fun newIntent(context: Context, email: String, ssoUrl: String): Intent =
            Intent(context, SsoActivity::class.java).putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_SSO_URL, ssoUrl)
    }
}
