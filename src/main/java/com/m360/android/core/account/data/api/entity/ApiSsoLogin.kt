/*
 * The SSO login request body and the login response, which OnlineLoginInteractor turns into a
 * saved User.
 */
package com.m360.android.core.account.data.api.entity

class ApiSsoLoginArgs(val token: String)

/**
 * The signed-in user; mustUpdatePassword is set when the user has to choose a new password.
 */
class ApiLoginResponse(
    val user: ApiAccountUser,
    val mustUpdatePassword: Boolean = false,
)

class ApiAccountUser(
    val id: String,
    val name: String,
    val company: String? = null,
)
