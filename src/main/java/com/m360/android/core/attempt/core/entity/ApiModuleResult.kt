/*
 * The results the server can give an attempt; orFree maps a missing result to FREE_ATTEMPT_MODULE.
 */
package com.m360.android.core.attempt.core.entity

enum class ApiModuleResult {
    RETRY,
    FAILED,
    WAIT,
    SUCCESS,
    PROGRAM_ENDED,
    FREE_ATTEMPT_MODULE,
    OFFLINE_ATTEMPT_MODULE_SUCCESS,
}
