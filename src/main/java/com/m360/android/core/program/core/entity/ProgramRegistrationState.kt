/*
 * Moshi matches these constants by name, so the server's values must equal them exactly or
 * decoding fails.
 */
package com.m360.android.core.program.core.entity

/**
 * The user's registration in a program: joined, or not, in an open program with or without limited
 * seats.
 */
enum class ProgramRegistrationState {
    USER_JOINED,
    OPEN_USER_JOINED_WITH_LIMITED_SEATS,
    OPEN,
    OPEN_WITH_LIMITED_SEATS,
    NOT_JOINED,
}
