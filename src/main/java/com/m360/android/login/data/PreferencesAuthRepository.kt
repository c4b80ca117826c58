/*
 * Reads and writes one string key in the SharedPreferences it is given.
 */
package com.m360.android.login.data

import android.content.SharedPreferences
import com.m360.android.login.core.boundary.AuthRepository

/**
 * Keeps the email the user signs in with in the app's preferences; the email screen saves it.
 */
class PreferencesAuthRepository(private val preferences: SharedPreferences) : AuthRepository {

    /**
     * Never null: a missing key yields an empty string.
     */
    override fun getCurrentUserEmail(): String = preferences.getString(KEY_EMAIL, null).orEmpty()

    fun saveCurrentUserEmail(email: String) {
        // apply writes to disk in the background and returns at once; the new value is readable
        // from memory right away.
        preferences.edit().putString(KEY_EMAIL, email).apply()
    }

    private companion object {
        const val KEY_EMAIL = "current_user_email"
    }
}
