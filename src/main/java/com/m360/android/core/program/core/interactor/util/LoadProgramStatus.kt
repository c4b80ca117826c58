/*
 * Works out a program's status for a user. When the repository marks the program as offline, a
 * missing status is filled from the repository or newly created instead of returned as null.
 */
package com.m360.android.core.program.core.interactor.util

import com.m360.android.core.program.core.boundary.ProgramRepository
import com.m360.android.core.program.core.entity.ProgramStatus
import javax.inject.Inject
import org.joda.time.Duration

class LoadProgramStatus @Inject constructor(
    private val programRepository: ProgramRepository
) {
    /**
     * Both repository calls run on every load. For a program that is not offline, a null status is
     * passed straight back.
     */
    fun load(programId: String, userId: String, syncAfter: Duration): ProgramStatus? {
        val shouldBeOffline = programRepository.isOffline(programId, userId)
        val actualStatus = programRepository.getProgramStatus(programId, userId, syncAfter)
        return if (shouldBeOffline) {
            getOfflineProgramStatus(programId, userId, actualStatus)
        } else {
            actualStatus
        }
    }

    private fun getOfflineProgramStatus(
        programId: String,
        userId: String,
        freshProgramStatus: ProgramStatus?
    ): ProgramStatus? {
        // Tries three sources in order: the status already fetched, then the repository queried
        // again with the largest possible Duration, then a newly created offline status.
        return freshProgramStatus
            ?: programRepository.getProgramStatus(programId, userId, Duration(Long.MAX_VALUE))
            ?: programRepository.createOfflineStatus(programId, userId)
    }
}
