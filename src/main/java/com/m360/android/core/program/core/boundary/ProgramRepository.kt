/*
 * Defines reads of programs and of users' program statuses, each bounded by how old a stored copy
 * may be. It tracks whether a program is kept offline and moves a status forward as courses finish
 * offline. Results come back as an Either of value and failure, or as null. The Boolean overload
 * forwards to the Duration overload.
 */
package com.m360.android.core.program.core.boundary

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.offline.core.entity.DownloadState
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.program.core.entity.ProgramStatus
import com.m360.android.core.utils.toFreshness
import com.m360.mobile.util.Either
import com.m360.mobile.util.getOrNull
import org.joda.time.Duration

interface ProgramRepository {
    /**
     * freshness is the greatest age a stored copy may have and still be returned without asking
     * the server.
     */
    fun getProgram(programId: String, freshness: Duration): Either<Program, Throwable>

    /**
     * Legacy form: forceRefresh becomes a Duration through toFreshness, and any failure collapses
     * to null, dropping the Throwable.
     */
    @Deprecated("", ReplaceWith("getProgram(programId, forceRefresh.toFreshness()).getOrNull()", imports = ["com.m360.android.core.utils.toFreshness"]))
    fun getProgram(programId: String, forceRefresh: Boolean): Program? =
        getProgram(programId, forceRefresh.toFreshness()).getOrNull()

    /**
     * Says whether the program is kept on the device.
     */
    fun getOfflineState(programId: String, userId: String): DownloadState

    /**
     * True when the program is kept for offline play.
     */
    fun isOffline(programId: String, userId: String): Boolean

    /**
     * The user's status in the program, from the server unless a stored one is younger than
     * syncAfter; null when there is none.
     */
    fun getProgramStatus(programId: String, userId: String, syncAfter: Duration): ProgramStatus?

    fun createOfflineStatus(programId: String, userId: String): ProgramStatus?

    fun canReplayModule(programId: String?, courseId: String, userId: String): Boolean

    /**
     * result decides whether the stored status moves to the next module, is marked as waiting for
     * correction, or stays unchanged.
     */
    fun finishCourseInOfflineProgram(programId: String?, courseId: String, userId: String, result: ApiModuleResult)
}
