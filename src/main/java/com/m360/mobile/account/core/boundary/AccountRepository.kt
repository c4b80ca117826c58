/*
 * The boundary for reading and storing the signed-in user. A read reports absence as a failure
 * value instead of throwing.
 */
package com.m360.mobile.account.core.boundary

import com.m360.android.core.user.core.entity.User
import com.m360.mobile.util.Either

interface AccountRepository {
    /**
     * The signed-in user, or a failure when nobody is signed in.
     */
    fun getAccountUser(): Either<User, Throwable>

    fun saveAccountUser(user: User)
}
