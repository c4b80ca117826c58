/*
 * Pins the pure mapping rules, with no backend or storage involved. These are calculateAttemptMode
 * on a nullable Module with an optional ApiModuleResult, the limits extension that turns module
 * durations into milliseconds, and toAttemptException, which maps server error messages to attempt
 * exceptions.
 */
package com.m360.android.player.courseplayer

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.network.api.ApiError
import com.m360.android.core.network.api.ApiErrorException
import com.m360.android.core.program.core.entity.ApiCourseMode
import com.m360.android.core.program.core.entity.Module
import com.m360.android.player.courseplayer.core.entity.AttemptLimits
import com.m360.android.player.courseplayer.core.entity.AttemptMode
import com.m360.android.player.courseplayer.core.entity.MaxDurationReachedException
import com.m360.android.player.courseplayer.core.entity.PreviousAnswerMissingException
import com.m360.android.player.courseplayer.core.entity.UnknownAttemptException
import com.m360.android.player.courseplayer.data.mapper.calculateAttemptMode
import com.m360.android.player.courseplayer.data.mapper.limits
import com.m360.android.player.courseplayer.data.online.toAttemptException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules an attempt's mode, limits and server errors follow. */
class AttemptMappingTest {
    @Test
    fun `the mode comes from the module, and a result makes a revision`() {
        // A typed null lets the extensions declared on Module? be called without a module.
        val nothing: Module? = null
        // With no module and no result, the attempt is a plain learning attempt. A module with no
        // mode gives the same.
        assertEquals(AttemptMode.Learning, nothing.calculateAttemptMode(null))
        assertEquals(AttemptMode.Training, Module(mode = ApiCourseMode.TRAINING).calculateAttemptMode(null))
        assertEquals(AttemptMode.Examination, Module(mode = ApiCourseMode.EXAMINATION).calculateAttemptMode(null))
        assertEquals(AttemptMode.Challenge, Module(mode = ApiCourseMode.CHALLENGE).calculateAttemptMode(null))
        assertEquals(AttemptMode.Learning, Module(mode = null).calculateAttemptMode(null))
        // A training module with RETRY or WAIT becomes UnsuccessfulTrainingRevision, while FAILED
        // gives a plain Revision.
        assertEquals(AttemptMode.UnsuccessfulTrainingRevision, Module(mode = ApiCourseMode.TRAINING).calculateAttemptMode(ApiModuleResult.RETRY))
        assertEquals(AttemptMode.UnsuccessfulTrainingRevision, Module(mode = ApiCourseMode.TRAINING).calculateAttemptMode(ApiModuleResult.WAIT))
        assertEquals(AttemptMode.Revision, Module(mode = ApiCourseMode.TRAINING).calculateAttemptMode(ApiModuleResult.FAILED))
        // Without a module, any result gives Revision.
        assertEquals(AttemptMode.Revision, nothing.calculateAttemptMode(ApiModuleResult.RETRY))
        // A revision is not active while a challenge is, and an examination cannot be played
        // offline.
        assertFalse(AttemptMode.Revision.isActive())
        assertTrue(AttemptMode.Challenge.isActive())
        assertFalse(AttemptMode.Examination.isOfflineEnabled)
    }

    @Test
    fun `limits are converted from seconds, with 0 meaning no upper limit`() {
        val nothing: Module? = null
        // Without a module the limits are 0 ms minimum, Long.MAX_VALUE maximum and no minimum
        // score.
        assertEquals(AttemptLimits(0L, Long.MAX_VALUE, null), nothing.limits)
        // Seconds are multiplied by 1000: 30 gives 30_000 ms and 600 gives 600_000 ms. The score
        // passes through unchanged.
        assertEquals(AttemptLimits(30_000L, 600_000L, 80), Module(minDuration = 30, maxDuration = 600, minScoreForSuccess = 80).limits)
        // A maxDuration of 0 means no upper limit, so maxTime becomes Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, Module(maxDuration = 0).limits.maxTime)
    }

    @Test
    fun `server errors map to attempt exceptions by their exact message`() {
        // Messages are matched exactly: "missingAnswer" and "maxDurationReached" map to their own
        // exceptions.
        assertTrue(ApiErrorException(ApiError("missingAnswer")).toAttemptException() is PreviousAnswerMissingException)
        assertTrue(ApiErrorException(ApiError("maxDurationReached")).toAttemptException() is MaxDurationReachedException)
        // A different case or a null message both fall back to UnknownAttemptException.
        assertTrue(ApiErrorException(ApiError("MissingAnswer")).toAttemptException() is UnknownAttemptException)
        assertTrue(ApiErrorException(ApiError(null)).toAttemptException() is UnknownAttemptException)
    }
}
