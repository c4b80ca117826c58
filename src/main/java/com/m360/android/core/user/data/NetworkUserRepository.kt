/*
 * Resolves users by id, checking the stored account user first and otherwise asking the backend,
 * whose call executeToOutcome turns into an Either; the batch call simply repeats the single
 * lookup for every id.
 */
package com.m360.android.core.user.data

import com.m360.android.core.account.core.boundary.AccountRepository
import com.m360.android.core.network.apiinterface.Service360Interface
import com.m360.android.core.network.executeToOutcome
import com.m360.android.core.user.core.boundary.UserRepository
import com.m360.android.core.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Success
import com.m360.mobile.util.getOrNull

/**
 * The signed-in user is the account user; any other user comes from the server.
 */
class NetworkUserRepository(
    private val backend: Service360Interface,
    private val accountRepository: AccountRepository,
) : UserRepository {
    /**
     * A missing or failed account user, or one with a different id, falls through to the network;
     * for example, with account user "u1", a request for "u2" reaches the backend while "u1" never
     * does.
     */
    override fun getUser(userId: String): Either<User, Throwable> =
        accountRepository.getAccountUser().getOrNull()?.takeIf { it.id == userId }?.let { Success(it) }
            ?: backend.getUser(userId).executeToOutcome()

    /**
     * Each id is looked up separately, so n ids can mean n backend calls; a Set holds no
     * duplicates, so every key appears once.
     */
    override fun getUsers(userIds: Set<String>): Map<String, Either<User, Throwable>> = userIds.associateWith(::getUser)
}
