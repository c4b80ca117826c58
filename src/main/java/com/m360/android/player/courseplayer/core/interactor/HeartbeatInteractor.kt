/*
 * Sends one heartbeat of the playing attempt per execute call and returns the outcome as a
 * Response. It reads the attempt and hash from CoursePlayerRepository and leaves the beat itself
 * to HeartbeatHelper. On success it writes the returned time back into the stored attempt. It only
 * reads the hash, never writes it.
 */
package com.m360.android.player.courseplayer.core.interactor

import com.m360.android.core.attempt.core.entity.AttemptError
import com.m360.android.player.courseplayer.core.boundary.CoursePlayerRepository
import com.m360.android.player.courseplayer.core.entity.AlreadyCompletedProgramException
import com.m360.android.player.courseplayer.core.entity.AttemptInProgressElsewhereException
import com.m360.android.player.courseplayer.core.entity.MaxDurationReachedException
import com.m360.android.player.courseplayer.core.entity.NotMemberOfProgramSessionException
import com.m360.android.player.courseplayer.core.entity.NotRunningProgramException
import com.m360.android.player.courseplayer.core.entity.ProgramFinishedException
import com.m360.android.player.courseplayer.core.interactor.helper.HeartbeatHelper
import com.m360.mobile.util.Either
import javax.inject.Inject

/**
 * Beats for the attempt being played: the first beat starts the heartbeat, the next ones send the
 * hash the previous one returned.
 */
class HeartbeatInteractor @Inject constructor(
    private val playerRepository: CoursePlayerRepository,
    private val heartbeatHelper: HeartbeatHelper,
) {
    suspend fun execute(): Response {
        // With no attempt playing, execute fails at once, without calling the helper.
        val attempt = playerRepository.attempt
            ?: return Response.Failure(Error(AttemptError.UNKNOWN_ERROR, IllegalStateException("No attempt is playing")))
        // A null hash selects startHeartbeat; any other value selects heartbeat.
        val beat = if (playerRepository.attemptHash == null) {
            heartbeatHelper.startHeartbeat(attempt)
        } else {
            heartbeatHelper.heartbeat(attempt)
        }
        return when (beat) {
            is Either.First -> {
                // The attempt being played keeps the time counted, as it keeps the hash.
                playerRepository.attempt?.takeIf { it.id == attempt.id }?.let { playerRepository.attempt = it.copy(spentTime = beat.value) }
                // maxTime is the limit of the attempt read at the start, Long.MAX_VALUE when its
                // limits keep the default.
                Response.Success(beat.value, attempt.limits.maxTime)
            }
            is Either.Second -> Response.Failure(Error(beat.value.toAttemptError(), beat.value))
        }
    }

    /**
     * Only these six types get their own error. Any other Throwable, including
     * AttemptCompletedElsewhereException, becomes UNKNOWN_ERROR.
     */
    private fun Throwable.toAttemptError() = when (this) {
        is AlreadyCompletedProgramException -> AttemptError.ALREADY_COMPLETED_PROGRAM
        is NotMemberOfProgramSessionException -> AttemptError.NOT_MEMBER_OF_PROGRAM_SESSION
        is NotRunningProgramException -> AttemptError.NOT_RUNNING_PROGRAM
        is AttemptInProgressElsewhereException -> AttemptError.ATTEMPT_IN_PROGRESS_ELSEWHERE
        is MaxDurationReachedException -> AttemptError.MAX_DURATION_REACHED
        is ProgramFinishedException -> AttemptError.PROGRAM_FINISHED
        else -> AttemptError.UNKNOWN_ERROR
    }

    /**
     * attemptError tells the message to show, cause is the failure itself.
     */
    data class Error(val attemptError: AttemptError, val cause: Throwable)

    sealed class Response {
        class Success(val spentTime: Long, val maxTime: Long) : Response()

        class Failure(val error: Error) : Response()
    }
}
