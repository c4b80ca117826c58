/*
 * Serves attempts from a network source and a local Realm store. An attempt lookup by id reads the
 * local copy unless a refresh is forced. Otherwise it stores the server result and reads it back,
 * so callers receive the stored form. Network IO failures are logged and swallowed, while API
 * errors on that fetch propagate. Course lists, offline attempts and progress updates only touch
 * the local store.
 */
package com.m360.android.core.attempt.data

import com.m360.android.core.attempt.core.boundary.AttemptRepository
import com.m360.android.core.attempt.core.entity.Attempt
import com.m360.android.core.attempt.data.api.AttemptNetworkRepository
import com.m360.android.core.attempt.data.api.entity.AttemptReferenceResponse
import com.m360.android.core.attempt.data.realm.AttemptRealmRepository
import com.m360.android.core.network.api.ApiErrorException
import com.m360.mobile.util.log.Logger

import java.io.IOException

import javax.inject.Inject

internal class AttemptRepositoryImpl @Inject constructor(
    private val networkRepository: AttemptNetworkRepository,
    private val realmRepository: AttemptRealmRepository,
) : AttemptRepository {
    override fun getCourseAttemptReference(courseId: String): AttemptReferenceResponse? {
        // A network IO failure yields null instead of an exception, and nothing is written to the
        // store.
        return try {
            networkRepository.getAttemptByCourseId(courseId)
        } catch (e: IOException) {
            Logger.d(this, e)
            null
        }
    }

    @Throws(ApiErrorException::class)
    override fun getAttempt(
        attemptId: String,
        forceRefresh: Boolean,
    ): Attempt? {
        Logger.i(TAG, "get($attemptId, $forceRefresh)")

        if (!forceRefresh) {
            realmRepository.getAttempt(attemptId)?.let {
                return it
            }
        }

        try {
            val apiAttempt = networkRepository.getAttempt(attemptId)

            realmRepository.store(apiAttempt)
        } catch (e: ApiErrorException) {
            throw e
        } catch (e: IOException) {
            Logger.d(this, e)
        }

        // Read back even after a failed fetch, so an offline caller still gets any older stored
        // copy, or null if none exists.
        return realmRepository.getAttempt(attemptId)
    }

    override fun getCourseAttempts(courseId: String, userId: String): List<Attempt?> {
        return realmRepository.getCourseAttempts(courseId, userId)
    }

    override fun getOfflinePlayerAttempt(
        userId: String,
        courseId: String,
        programId: String?,
        canReplayModule: Boolean,
    ): Attempt? {
        return realmRepository.getOfflinePlayerAttempt(userId, courseId, programId, canReplayModule)
    }

    override fun updateOfflineAttempt(
        attemptId: String,
        lastPlayedElement: String,
        progress: Int,
        modelToUpdate: Attempt?,
    ) {
        // The passed model is changed in memory as well as in the store, keeping the two in step;
        // a null model only updates the store.
        modelToUpdate?.lastPlayedElement = lastPlayedElement
        modelToUpdate?.progress = progress
        realmRepository.updateAttempt(attemptId, lastPlayedElement, progress)
    }

    override fun getOfflineAttempts(programId: String, userId: String): List<Attempt> {
        return realmRepository.getAttempts(programId, userId)
    }

    companion object {
        private const val TAG = "AttemptRepository"
    }
}
