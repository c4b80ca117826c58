/*
 * Drives the SSO login screen. start clears WebView cookies and shows the current user's email and
 * the SSO URL. onTokenGot logs in with the received token and routes on the result. Back returns
 * to the email screen. Every assignment to uiModel re-renders the view, so state changes are made
 * by replacing it with copies. Logins run in the injected UI scope.
 */
package com.m360.android.login.ui.login.sso.presenter

import android.webkit.CookieManager
import com.m360.android.core.account.core.interactor.OnlineLoginInteractor
import com.m360.android.core.account.core.interactor.OnlineLoginInteractor.LoginResult.ERROR
import com.m360.android.core.account.core.interactor.OnlineLoginInteractor.LoginResult.SUCCESS
import com.m360.android.core.account.core.interactor.OnlineLoginInteractor.LoginResult.SUCCESS_NEEDS_UPDATE_PASSWORD
import com.m360.android.login.core.boundary.AuthRepository
import com.m360.android.login.ui.login.sso.SsoContract
import com.m360.android.login.ui.login.sso.model.SsoUiModel
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SsoPresenter @Inject constructor(
    private val view: SsoContract.View,
    uiScope: CoroutineScope,
    private val flowController: SsoContract.FlowController,
    private val authRepository: AuthRepository,
    private val onlineLoginInteractor: OnlineLoginInteractor,
) : SsoContract.Presenter, CoroutineScope by uiScope {

    /**
     * Starts empty and loading, but that initial value is never rendered, because the observer
     * fires only on later assignments.
     */
    private var uiModel: SsoUiModel by Delegates.observable(SsoUiModel("", "", loading = true)) { _, _, newValue ->
        view.render(newValue)
    }

    override fun start(ssoUrl: String) {
        // Clear cookies left from any previous session
        CookieManager.getInstance().removeAllCookies(null)
        uiModel = SsoUiModel(
            authRepository.getCurrentUserEmail(),
            ssoUrl,
            loading = false,
        )
    }

    override fun onTokenGot(token: String) {
        uiModel = uiModel.copy(loading = true)
        launch {
            // Both success variants lead to the logged-in screen, ERROR shows an error, and any
            // other result does nothing.
            when (onlineLoginInteractor.execute(token)) {
                SUCCESS, SUCCESS_NEEDS_UPDATE_PASSWORD -> flowController.routeToLoggedScreen()
                ERROR -> view.showError()
                else -> Unit
            }
        }
    }

    override fun onBackButtonClick() {
        flowController.routeToEmailScreen()
    }
}
