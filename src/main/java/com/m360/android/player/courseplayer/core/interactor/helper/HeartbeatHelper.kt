/*
 * Reports play time for a course attempt to the attempt repository and keeps the attempt hash
 * returned by each call in the player repository. startHeartbeat and heartbeat share that hash:
 * each successful response overwrites it, and heartbeat sends the stored value back. This means
 * heartbeat relies on an earlier successful call having stored it. Inactive attempts skip the
 * repository and report their own spentTime. Both methods return the spent time as Success and
 * turn any thrown error into Failure.
 */
package com.m360.android.player.courseplayer.core.interactor.helper

import com.m360.android.player.courseplayer.core.boundary.AttemptRepository
import com.m360.android.player.courseplayer.core.boundary.CoursePlayerRepository
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.getOrThrow

import javax.inject.Inject

class HeartbeatHelper @Inject constructor(
    private val playerRepository: CoursePlayerRepository,
    private val attemptRepository: AttemptRepository
) {

    suspend fun startHeartbeat(attempt: AttemptEntity): Either<Long, Throwable> {
        return try {
            // An inactive mode makes no repository call and leaves the stored hash untouched.
            if (!attempt.mode.isActive()) {
                Success(attempt.spentTime)
            } else {
                val result = attemptRepository.startHeartbeat(attempt)

                // Storing the attempt hash on success
                if (result is Either.First) {
                    playerRepository.attemptHash = result.value.hash
                }

                val spentTime: Either<Long, Throwable> = when (result) {
                    is Either.First -> Either.first(result.value.spentTime)
                    is Either.Second -> Either.second(result.value)
                }
                Success(spentTime.getOrThrow())
            }
        } catch (e: Throwable) {
            Failure(e)
        }
    }

    suspend fun heartbeat(attempt: AttemptEntity): Either<Long, Throwable> {
        return try {
            if (!attempt.mode.isActive()) {
                Success(attempt.spentTime)
            } else {
                // This is the hash stored by the last successful startHeartbeat or heartbeat.
                val currentHash = playerRepository.attemptHash
                val result = attemptRepository.heartbeat(attempt, currentHash)

                // Storing the attempt hash on success
                if (result is Either.First) {
                    playerRepository.attemptHash = result.value.hash
                }

                val spentTime: Either<Long, Throwable> = when (result) {
                    is Either.First -> Either.first(result.value.spentTime)
                    is Either.Second -> Either.second(result.value)
                }
                Success(spentTime.getOrThrow())
            }
        } catch (e: Throwable) {
            Failure(e)
        }
    }

}
