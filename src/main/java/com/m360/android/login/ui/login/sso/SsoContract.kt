/*
 * The SSO login screen's contract: a presenter receives the SSO URL, the token and back presses,
 * and drives a view that renders the page or an error and a flow controller that routes onward.
 */
package com.m360.android.login.ui.login.sso

import com.m360.android.login.ui.login.sso.model.SsoUiModel

interface SsoContract {
    interface View {
        fun render(uiModel: SsoUiModel)

        fun showError()
    }

    interface Presenter {
        fun start(ssoUrl: String)

        fun onTokenGot(token: String)

        fun onBackButtonClick()
    }

    interface FlowController {
        fun routeToLoggedScreen()

        fun routeToEmailScreen()
    }
}
