/*
 * Stores the account user as three string preferences and reads them back as an Either, with the
 * id alone deciding whether anyone is signed in.
 */
package com.m360.android.core.account.data

import android.content.SharedPreferences
import com.m360.android.core.account.core.boundary.AccountRepository
import com.m360.android.core.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success

/**
 * Keeps the signed-in user in the app's preferences.
 */
class PreferencesAccountRepository(private val preferences: SharedPreferences) : AccountRepository {

    override fun getAccountUser(): Either<User, Throwable> {
        // A missing id means nobody is signed in, whatever the name and company keys hold.
        val id = preferences.getString(KEY_ID, null) ?: return Failure(NoSuchElementException("Nobody is signed in"))
        // A missing name reads as an empty string, while a missing company stays null.
        return Success(User(id, preferences.getString(KEY_NAME, null).orEmpty(), preferences.getString(KEY_COMPANY, null)))
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after saving already sees the new user.
     */
    override fun saveAccountUser(user: User) {
        preferences.edit()
            .putString(KEY_ID, user.id)
            .putString(KEY_NAME, user.name)
            .putString(KEY_COMPANY, user.companyId)
            .apply()
    }

    private companion object {
        const val KEY_ID = "account_user_id"
        const val KEY_NAME = "account_user_name"
        const val KEY_COMPANY = "account_user_company"
    }
}
