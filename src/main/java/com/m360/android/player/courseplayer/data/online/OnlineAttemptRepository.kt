package com.m360.android.player.courseplayer.data.online

import com.m360.android.core.attempt.data.api.entity.online.AttemptHeartbeatResponse
import com.m360.android.core.network.api.ApiErrorException
import com.m360.android.player.courseplayer.core.entity.AlreadyCompletedProgramException
import com.m360.android.player.courseplayer.core.entity.AttemptCompletedElsewhereException
import com.m360.android.player.courseplayer.core.entity.AttemptException
import com.m360.android.player.courseplayer.core.entity.AttemptHeartbeatResult
import com.m360.android.player.courseplayer.core.entity.AttemptInProgressElsewhereException
import com.m360.android.player.courseplayer.core.entity.MaxDurationReachedException
import com.m360.android.player.courseplayer.core.entity.NotMemberOfProgramSessionException
import com.m360.android.player.courseplayer.core.entity.NotRunningProgramException
import com.m360.android.player.courseplayer.core.entity.PreviousAnswerMissingException
import com.m360.android.player.courseplayer.core.entity.ProgramFinishedException
import com.m360.android.player.courseplayer.core.entity.UnknownAttemptException

/**
 * The server's error message must match one of these strings exactly, including case. Any other
 * message becomes UnknownAttemptException, so callers lose the specific handling.
 */
fun ApiErrorException.toAttemptException(): AttemptException = when (error.message) {
    "missingAnswer" -> PreviousAnswerMissingException()
    "notMemberOfProgramSession" -> NotMemberOfProgramSessionException()
    "attemptInProgressElsewhere" -> AttemptInProgressElsewhereException()
    "attemptCompletedElsewhere" -> AttemptCompletedElsewhereException()
    "alreadyCompletedProgram" -> AlreadyCompletedProgramException()
    "notRunningProgram" -> NotRunningProgramException()
    "programFinished" -> ProgramFinishedException()
    "maxDurationReached" -> MaxDurationReachedException()
    else -> UnknownAttemptException()
}

/**
 * The server's globalTime goes into times, and the hash is passed through unchanged.
 */
internal fun AttemptHeartbeatResponse.toEntity() = AttemptHeartbeatResult(
    times = globalTime,
    hash = hash
)
