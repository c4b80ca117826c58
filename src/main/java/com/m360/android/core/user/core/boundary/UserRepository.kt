/*
 * Loads users by id, one at a time or as a batch, and gives each result as an Either of a User or
 * the Throwable that stopped it.
 */
package com.m360.android.core.user.core.boundary

import com.m360.android.core.user.core.entity.User
import com.m360.mobile.util.Either

interface UserRepository {
    fun getUser(userId: String): Either<User, Throwable>

    /**
     * One outcome per requested id, keyed by that id.
     */
    fun getUsers(userIds: Set<String>): Map<String, Either<User, Throwable>>
}
