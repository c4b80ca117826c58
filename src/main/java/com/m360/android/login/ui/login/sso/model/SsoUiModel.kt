package com.m360.android.login.ui.login.sso.model

/**
 * The SSO page to show for the user's email, or loading while a token is checked.
 */
data class SsoUiModel(
    val email: String,
    val ssoUrl: String,
    val loading: Boolean,
)
