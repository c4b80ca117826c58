/*
 * Serves course attempts from locally stored data. start takes the first attempt it can get: a
 * downloaded attempt to replay, if the program allows a replay, then the stored attempt, then a
 * newly created one. It then rejects the attempt unless the mode calculated for its module allows
 * offline play, and maps it to an entity together with each of its course elements. Heartbeats add
 * time through the DAO and close the attempt once the spent time reaches the limit. close computes
 * the result, stores it, marks the course finished in the offline program and returns the replay
 * mode with the result.
 */
package com.m360.android.player.courseplayer.data.offline

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.attempt.data.realm.entity.RealmAttempt
import com.m360.android.core.course.data.realm.entity.RealmElementSummary
import com.m360.android.core.courseelement.core.boundary.CourseElementRepository
import com.m360.android.core.courseelement.core.entity.CourseElement
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.program.core.boundary.ProgramRepository
import com.m360.android.core.program.core.entity.Module
import com.m360.android.core.utils.Freshness
import com.m360.android.core.utils.realm.RealmEnumMapper
import com.m360.android.player.courseplayer.core.boundary.AttemptRepository
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.android.player.courseplayer.core.entity.AttemptHeartbeatResult
import com.m360.android.player.courseplayer.core.entity.AttemptMode
import com.m360.android.player.courseplayer.core.entity.MaxDurationReachedException
import com.m360.android.player.courseplayer.core.entity.OfflineNotAllowedException
import com.m360.android.player.courseplayer.data.dao.AttemptDao
import com.m360.android.player.courseplayer.data.mapper.calculateAttemptMode
import com.m360.android.player.courseplayer.data.mapper.mapReplayMode
import com.m360.android.player.courseplayer.data.mapper.mapToEntity
import com.m360.android.player.courseplayer.data.mapper.toEntity
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.coroutines.Dispatchers
import com.m360.mobile.util.getOrThrow
import javax.inject.Inject
import kotlinx.coroutines.withContext

internal class OfflineAttemptRepository @Inject constructor(
    private val attemptDao: AttemptDao,
    private val programRepository: ProgramRepository,
    private val courseElementRepository: CourseElementRepository,
    private val attemptResultCalculator: AttemptResultCalculator
) : AttemptRepository {

    @Suppress("CyclomaticComplexMethod")
    override suspend fun start(
        programId: String?,
        courseId: String,
        userId: String
    ): Either<AttemptEntity, Throwable> {

        // Replayable attempt first, then the stored one, then a new one
        val attemptToReplay = getAttemptToReplay(programId, courseId, userId)
        // A replay attempt wins when one was found. Otherwise the stored attempt is read, and
        // getOrThrow plus the catch turns a failed lookup into a Failure so the next step can fall
        // back to creating one.
        val storedAttempt: Either<RealmAttempt, Throwable> = when (attemptToReplay) {
            is Either.First -> Success(attemptToReplay.value)
            is Either.Second -> try {
                Success(getAttempt(userId, programId, courseId).getOrThrow())
            } catch (e: Throwable) {
                Failure(e)
            }
        }
        // The attempt is created only when neither a replay attempt nor a stored attempt was
        // obtained. A failed creation becomes the failure that start returns at the next step.
        val attemptOutcome: Either<RealmAttempt, Throwable> = when (storedAttempt) {
            is Either.First -> Success(storedAttempt.value)
            is Either.Second -> try {
                Success(createAttempt(userId, programId, courseId).getOrThrow())
            } catch (e: Throwable) {
                Failure(e)
            }
        }
        val attempt = when (attemptOutcome) {
            is Either.First -> attemptOutcome.value
            is Either.Second -> return Failure(attemptOutcome.value)
        }

        // The module is null when programId is null or when no module of the program references
        // courseId, and calculateAttemptMode is then called on that null module.
        val module = when (val programModule = fetchProgramModule(programId, courseId)) {
            is Either.First -> programModule.value
            is Either.Second -> return Failure(programModule.value)
        }

        // The stored result string is turned into an ApiModuleResult before the mode is
        // calculated, so the attempt's earlier result takes part in deciding whether offline play
        // is allowed.
        if (!module.calculateAttemptMode(
                RealmEnumMapper.stringToEnum(attempt.result, ApiModuleResult::class.java)
            ).isOfflineEnabled
        ) {
            return Failure(OfflineNotAllowedException())
        }

        // A null element list becomes empty, which gives an empty map.
        val elements: Map<String, CourseElement> =
            fetchCourseElements(courseId, attempt.elements.orEmpty())

        return Success(attempt.mapToEntity(elements, module))
    }

    private fun getAttempt(
        userId: String,
        programId: String?,
        courseId: String
    ): Either<RealmAttempt, Throwable> {
        return attemptDao.getAttempt(userId, programId, courseId)
    }

    private fun getAttemptToReplay(
        programId: String?,
        courseId: String,
        userId: String
    ): Either<RealmAttempt, Throwable> {
        // When a replay is not allowed, a Failure carrying a NullPointerException stands for "no
        // replay attempt", and start then moves on to the stored attempt.
        return if (programRepository.canReplayModule(
                programId,
                courseId,
                userId
            )
        ) attemptDao.getDownloadedAttemptToReplay(userId, programId, courseId) else Failure(
            NullPointerException()
        )
    }

    private fun createAttempt(
        userId: String,
        programId: String?,
        courseId: String
    ): Either<RealmAttempt, Throwable> {
        return attemptDao.createAttempt(userId, programId, courseId)
    }

    private suspend fun fetchProgramModule(
        programId: String?,
        courseId: String
    ): Either<Module?, Throwable> = withContext(Dispatchers.IO) {
        // Without a program there is no module to look up, so this gives success with a null
        // module rather than a failure.
        if (programId == null) return@withContext Success(null)
        // The first module whose course equals courseId is used. If no module matches, the result
        // is still a success with a null value.
        when (val program = programRepository.getProgram(programId, Freshness.ANY)) {
            is Either.First -> Either.first(program.value.modules.firstOrNull { it.course == courseId })
            is Either.Second -> Either.second(program.value)
        }
    }

    private suspend fun fetchCourseElements(
        courseId: String,
        elements: List<RealmElementSummary>
    ): Map<String, CourseElement> = withContext(Dispatchers.IO) {
        // Elements are fetched one after another and keyed by their summary id. If a fetch throws,
        // the exception leaves start as a thrown exception instead of a Failure.
        elements.associate {
            it.id to fetchCourseElement(it, courseId)
        }
    }

    internal fun fetchCourseElement(
        elementSummary: RealmElementSummary,
        courseId: String
    ): CourseElement {

        // The upper-cased collection string must exactly match a CourseElementType name. If it
        // does not, valueOf throws, and a null collection string throws at the !! operator.
        return courseElementRepository.getCourseElement(
            CourseElementType.valueOf(elementSummary.collectionStringValue!!.uppercase()),
            elementSummary.id,
            courseId,
            Freshness.ANY
        ).getOrThrow()
    }

    override suspend fun update(attempt: AttemptEntity): Either<Unit, Throwable> {
        return attemptDao.updateAttempt(attempt)
    }

    override suspend fun startHeartbeat(attempt: AttemptEntity): Either<AttemptHeartbeatResult, Throwable> {
        // A first heartbeat goes through the same path as later heartbeats, with a null hash.
        return heartbeat(attempt, hash = null)
    }

    override suspend fun heartbeat(
        attempt: AttemptEntity,
        hash: String?
    ): Either<AttemptHeartbeatResult, Throwable> {

        // On success the DAO returns the total spent time, which is then checked against the
        // limit. The MaxDurationReachedException thrown by that check is caught and returned as a
        // Failure.
        val heartbeatOutcome = attemptDao.addHeartbeat(attempt)
        val spentTimeOutcome: Either<Long, Throwable> = when (heartbeatOutcome) {
            is Either.First -> try {
                Success(checkIfMaxTimeReached(heartbeatOutcome.value, attempt))
            } catch (e: Throwable) {
                Failure(e)
            }
            is Either.Second -> Either.second(heartbeatOutcome.value)
        }
        return when (spentTimeOutcome) {
            is Either.First -> Either.first(
                AttemptHeartbeatResult(
                    spentTime = spentTimeOutcome.value
                )
            )
            is Either.Second -> Either.second(spentTimeOutcome.value)
        }
    }

    /**
     * Returns the spent time unchanged while it is still below attempt.limits.maxTime.
     */
    private suspend fun checkIfMaxTimeReached(
        spentTime: Long,
        attempt: AttemptEntity
    ): Long {
        // Reaching the limit exactly counts. With maxTime 600, a spent time of 600 closes the
        // attempt. The attempt is closed with its new spent time before the exception, so it is
        // not left open and its timelog is trimmed to the limit; the close outcome is ignored.
        if (spentTime >= attempt.limits.maxTime) {
            close(attempt.copy(spentTime = spentTime))
            throw MaxDurationReachedException()
        }
        return spentTime
    }

    override suspend fun close(
        attempt: AttemptEntity,
        isFinished: Boolean?
    ): Either<Pair<AttemptMode, AttemptEntity.Result>, Throwable> {

        // The result is computed once and used for the stored attempt, for the program update and
        // for the returned value, so all three agree.
        val result = attemptResultCalculator.calculate(attempt)
        val closeOutcome = attemptDao.closeAttempt(attempt, result)
        // The program is updated only after the DAO has closed the attempt, and the outcome of the
        // program update is not checked.
        if (closeOutcome is Either.First) {
            finishAttemptInProgram(attempt, result)
        }
        // The replay mode depends on whether the attempt was a training attempt and on its
        // computed result. A DAO failure skips this step and is passed through.
        val replayMode: Either<AttemptMode, Throwable> = when (closeOutcome) {
            is Either.First -> Either.first(mapReplayMode(attempt.mode == AttemptMode.Training, result))
            is Either.Second -> Either.second(closeOutcome.value)
        }
        return when (replayMode) {
            is Either.First -> Either.first(replayMode.value to result.toEntity())
            is Either.Second -> Either.second(replayMode.value)
        }
    }

    private fun finishAttemptInProgram(
        attempt: AttemptEntity,
        result: ApiModuleResult
    ) {
        programRepository.finishCourseInOfflineProgram(
            programId = attempt.programId,
            courseId = attempt.courseId,
            userId = attempt.userId,
            result = result
        )
    }
}
