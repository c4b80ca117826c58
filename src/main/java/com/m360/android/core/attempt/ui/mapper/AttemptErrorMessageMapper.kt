/*
 * Turns an AttemptError, which may be null, into user-facing text: a private lookup picks a string
 * resource id, and getMessage resolves that id through the held Context.
 */
package com.m360.android.core.attempt.ui.mapper

import android.content.Context
import androidx.annotation.StringRes

import com.m360.android.core.R
import com.m360.android.core.attempt.core.entity.AttemptError

class AttemptErrorMessageMapper(private val context: Context) {

    fun getMessage(error: AttemptError?): String =
        context.getString(getMessageResId(error))

    @StringRes
    private fun getMessageResId(attemptError: AttemptError?): Int {
        // Null, UNKNOWN_ERROR and any constant not listed here all fall back to the generic
        // error_occurred string, so every input gets a message.
        return when (attemptError) {
            AttemptError.ALREADY_COMPLETED_PROGRAM -> R.string.error_session_already_completed
            AttemptError.NOT_MEMBER_OF_PROGRAM_SESSION -> R.string.error_not_member_of_session
            AttemptError.NOT_RUNNING_PROGRAM -> R.string.error_not_running_session
            AttemptError.ATTEMPT_IN_PROGRESS_ELSEWHERE -> R.string.error_attempt_in_progress_elswere
            AttemptError.MAX_DURATION_REACHED -> R.string.time_expired
            AttemptError.PROGRAM_FINISHED -> R.string.error_attempt_completed
            AttemptError.UNKNOWN_ERROR -> R.string.error_occurred
            else -> R.string.error_occurred
        }
    }
}
