/*
 * Abstracts where the sign-in email is read from.
 */
package com.m360.android.login.core.boundary

interface AuthRepository {
    /**
     * The email the user signs in with.
     */
    fun getCurrentUserEmail(): String
}
