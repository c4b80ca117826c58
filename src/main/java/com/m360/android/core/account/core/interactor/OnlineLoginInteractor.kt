/*
 * Exchanges an SSO token for a signed-in user on the IO dispatcher and stores that user through
 * the account repository. It then reduces the backend outcome to one of three LoginResult values.
 * The user is saved before either success value is returned, so a caller that sees a success can
 * read the account user at once.
 */
package com.m360.android.core.account.core.interactor

import com.m360.android.core.account.core.boundary.AccountRepository
import com.m360.android.core.account.data.api.entity.ApiSsoLoginArgs
import com.m360.android.core.network.apiinterface.Service360Interface
import com.m360.android.core.network.executeToOutcome
import com.m360.android.core.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.coroutines.Dispatchers
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * Signs in with a token from the SSO page and keeps the signed-in user as the account user.
 */
class OnlineLoginInteractor @Inject constructor(
    private val backend: Service360Interface,
    private val accountRepository: AccountRepository,
) {
    suspend fun execute(token: String): LoginResult = withContext(Dispatchers.IO) {
        // When the outcome is Either.Second, no user is saved and nothing about the error reaches
        // the caller beyond ERROR.
        when (val login = backend.loginWithSsoToken(ApiSsoLoginArgs(token)).executeToOutcome()) {
            is Either.First -> {
                with(login.value.user) { accountRepository.saveAccountUser(User(id, name, company)) }
                if (login.value.mustUpdatePassword) LoginResult.SUCCESS_NEEDS_UPDATE_PASSWORD else LoginResult.SUCCESS
            }
            is Either.Second -> LoginResult.ERROR
        }
    }

    enum class LoginResult {
        SUCCESS,
        SUCCESS_NEEDS_UPDATE_PASSWORD,
        ERROR,
    }
}
