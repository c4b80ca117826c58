/*
 * Declares the suspending operations that open, keep alive, update and close a course attempt for
 * a user. Each returns an Either holding the result on the left and the failure Throwable on the
 * right.
 */
package com.m360.android.player.courseplayer.core.boundary

import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.android.player.courseplayer.core.entity.AttemptHeartbeatResult
import com.m360.android.player.courseplayer.core.entity.AttemptMode
import com.m360.mobile.util.Either

interface AttemptRepository {
    suspend fun start(
        programId: String?,
        courseId: String,
        userId: String
    ): Either<AttemptEntity, Throwable>

    suspend fun startHeartbeat(
        attempt: AttemptEntity,
    ): Either<AttemptHeartbeatResult, Throwable>

    suspend fun heartbeat(attempt: AttemptEntity, hash: String?): Either<AttemptHeartbeatResult, Throwable>

    /**
     * isFinished defaults to null, so callers may omit it. On success the call yields the attempt
     * mode paired with its Result.
     */
    suspend fun close(attempt: AttemptEntity, isFinished: Boolean? = null): Either<Pair<AttemptMode, AttemptEntity.Result>, Throwable>

    suspend fun update(attempt: AttemptEntity): Either<Unit, Throwable>
}
