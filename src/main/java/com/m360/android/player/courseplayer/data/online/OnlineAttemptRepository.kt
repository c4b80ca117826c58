/*
 * Runs a course attempt against the server and copies a successful update or close into the local
 * AttemptDao. Server error messages are turned into AttemptException subtypes. Starting an attempt
 * reuses a replayable attempt when the program allows it and otherwise creates one. It then loads
 * every course element in parallel, looks up the program module, caches corrections for earlier
 * responses and maps everything into an AttemptEntity. Heartbeat calls pass the server-supplied
 * hash back, and each heartbeat after the first needs a non-null hash.
 */
package com.m360.android.player.courseplayer.data.online

import com.m360.android.core.attempt.core.boundary.QuestionAnswerRepository
import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.api.entity.ApiQuestionResponse
import com.m360.android.core.attempt.data.api.entity.online.AttemptHeartbeatResponse
import com.m360.android.core.attempt.data.api.entity.online.CloseAttemptArgs
import com.m360.android.core.attempt.data.api.entity.online.CloseAttemptResponse
import com.m360.android.core.attempt.data.api.entity.online.HeartbeatArgs
import com.m360.android.core.attempt.data.api.entity.online.StartAttemptArgs
import com.m360.android.core.attempt.data.api.entity.online.StartHeartbeatArgs
import com.m360.android.core.attempt.data.api.entity.online.UpdateAttemptArgs
import com.m360.android.core.attempt.data.api.entity.online.UpdateAttemptResponse
import com.m360.android.core.attempt.data.api.entity.online.orFree
import com.m360.android.core.course.data.api.entity.ApiElementSummary
import com.m360.android.core.course.data.mapper.toEntity
import com.m360.android.core.courseelement.core.boundary.CourseElementRepository
import com.m360.android.core.courseelement.core.entity.CourseElement
import com.m360.android.core.network.api.ApiErrorException
import com.m360.android.core.network.executeToOutcome
import com.m360.android.core.program.core.boundary.ProgramRepository
import com.m360.android.core.program.core.entity.Module
import com.m360.android.core.utils.Freshness
import com.m360.android.player.courseplayer.core.boundary.AttemptRepository
import com.m360.android.player.courseplayer.core.entity.AlreadyCompletedProgramException
import com.m360.android.player.courseplayer.core.entity.AttemptCompletedElsewhereException
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.android.player.courseplayer.core.entity.AttemptException
import com.m360.android.player.courseplayer.core.entity.AttemptHeartbeatResult
import com.m360.android.player.courseplayer.core.entity.AttemptInProgressElsewhereException
import com.m360.android.player.courseplayer.core.entity.AttemptMode
import com.m360.android.player.courseplayer.core.entity.MaxDurationReachedException
import com.m360.android.player.courseplayer.core.entity.NotMemberOfProgramSessionException
import com.m360.android.player.courseplayer.core.entity.NotRunningProgramException
import com.m360.android.player.courseplayer.core.entity.PreviousAnswerMissingException
import com.m360.android.player.courseplayer.core.entity.ProgramFinishedException
import com.m360.android.player.courseplayer.core.entity.UnknownAttemptException
import com.m360.android.player.courseplayer.data.api.AttemptApi
import com.m360.android.player.courseplayer.data.dao.AttemptDao
import com.m360.android.player.courseplayer.data.mapper.mapReplayMode
import com.m360.android.player.courseplayer.data.mapper.mapToEntity
import com.m360.android.player.courseplayer.data.mapper.toEntity
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.coroutines.Dispatchers
import com.m360.mobile.util.getOrThrow
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Matches on the server's error message text; any message not listed, including a null one,
 * becomes UnknownAttemptException.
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
 * The server's globalTime goes into spentTime, and the hash is passed through unchanged.
 */
internal fun AttemptHeartbeatResponse.toEntity() = AttemptHeartbeatResult(
    spentTime = globalTime,
    hash = hash
)

/**
 * Results are returned as Either, with the value in First (built by Success) and the error in
 * Second (built by Failure).
 */
class OnlineAttemptRepository @Inject constructor(
    private val attemptApi: AttemptApi,
    private val attemptDao: AttemptDao,
    private val courseElementRepository: CourseElementRepository,
    private val questionAnswerRepository: QuestionAnswerRepository,
    private val programRepository: ProgramRepository,
) : AttemptRepository {

    override suspend fun start(
        programId: String?,
        courseId: String,
        userId: String,
    ): Either<AttemptEntity, Throwable> = coroutineScope {
        // Any failure here, whether no program, no stored attempt id or no replay permission, is
        // not reported; it only makes start create a new attempt.
        val existingReplayAttemptId = getReplayAttemptId(programId, courseId, userId)
        // If fetching the replayable attempt fails, the Second branch below also falls back to
        // starting a new attempt, so that error is lost.
        val replayAttempt: Either<ApiAttempt, Throwable> = when (existingReplayAttemptId) {
            is Either.First -> attemptApi.getAttempt(existingReplayAttemptId.value).executeToOutcome()
            is Either.Second -> Either.second(existingReplayAttemptId.value)
        }
        // Without a replayable attempt, a new one is started
        val attempt: Either<ApiAttempt, Throwable> = when (replayAttempt) {
            is Either.First -> Success(replayAttempt.value)
            is Either.Second -> try {
                // getOrThrow turns a Failure into an exception so that the catch wraps both failed
                // calls and unexpected throws as one Failure.
                Success(startOnline(programId, courseId).getOrThrow())
            } catch (e: Throwable) {
                Failure(e)
            }
        }

        // This launch is a child of coroutineScope, so start returns only after every correction
        // fetch has finished, while the fetches run alongside the element loading below.
        if (attempt is Either.First) launch { cacheCorrections(courseId, attempt.value.responses) }

        // Each flatMap stops at the first failure, so a failed element or module fetch skips the
        // mapping, and only ApiErrorException is then turned into an AttemptException.
        attempt
            .flatMap { attempt -> fetchCourseElements(courseId, attempt.elements).map { attempt to it } }
            .flatMap { (attempt, elements) ->
                fetchProgramModule(programId, courseId).map { module ->
                    Triple(attempt, elements, module)
                }
            }
            .map { (attempt, elements, program) -> attempt.mapToEntity(elements, program) }
            .mapSecond { it.mapApiErrorException() }
    }

    // Exceptions serve as control flow here: a null programId, a missing status or course entry,
    // or a module that cannot be replayed all end as Failure(NoSuchElementException), and
    // repository exceptions are caught the same way.
    private fun getReplayAttemptId(programId: String?, courseId: String, userId: String): Either<String, Throwable> {
        return try {
            if (programId == null) throw NoSuchElementException()
            // Freshness.NOW is used so that the attempt id and replay decision come from the
            // current program status.
            val programStatus = programRepository.getProgramStatus(programId, userId, Freshness.NOW)
            val attemptId = programStatus?.attemptIds?.get(courseId)
            val canReplayModule = programRepository.canReplayModule(programId, courseId, userId)

            if (canReplayModule && attemptId != null) {
                Success(attemptId)
            } else {
                throw NoSuchElementException()
            }
        } catch (e: Throwable) {
            Failure(e)
        }
    }

    // The start call returns only an id, so the full attempt is fetched by that id; if the start
    // fails, the second request is never sent.
    private fun startOnline(programId: String?, courseId: String): Either<ApiAttempt, Throwable> {
        return attemptApi.startAttempt(StartAttemptArgs(courseId, programId)).executeToOutcome().flatMap {
            attemptApi.getAttempt(it.id).executeToOutcome()
        }
    }

    // withContext waits for every launched child, so this returns only when all responses have
    // been processed. A null success flag is sent as false, and forceRefresh makes each correction
    // reload.
    private suspend fun cacheCorrections(courseId: String, responses: List<ApiQuestionResponse>) {
        withContext(Dispatchers.IO) {
            responses.forEach { response ->
                launch {
                    questionAnswerRepository.getCorrection(
                        questionId = response.questionId,
                        pollId = response.pollId,
                        courseId = courseId,
                        success = response.success ?: false,
                        forceRefresh = true,
                    )
                }
            }
        }
    }

    private suspend fun fetchCourseElements(
        courseId: String,
        elements: List<ApiElementSummary>,
    ): Either<Map<String, CourseElement>, Throwable> {
        return try {
            Success(
                withContext(Dispatchers.IO) {
                    // One async runs per summary; awaitAll fails as soon as any element fetch
                    // throws, and the catch turns that into Failure. Duplicate ids keep the last
                    // element, so summaries a, b, a give a two-entry map.
                    elements
                        .map { async { fetchCourseElement(it, courseId) } }
                        .awaitAll()
                        .associateBy(CourseElement::id)
                }
            )
        } catch (e: Throwable) {
            Failure(e)
        }
    }

    // getOrThrow makes a repository failure throw inside the async above, which fails the whole
    // batch.
    private fun fetchCourseElement(elementSummary: ApiElementSummary, courseId: String): CourseElement {
        return courseElementRepository.getCourseElement(
            elementSummary.collection.toEntity(),
            elementSummary.id,
            courseId,
            Freshness.DEFAULT,
        ).getOrThrow()
    }

    private suspend fun fetchProgramModule(
        programId: String?,
        courseId: String,
    ): Either<Module?, Throwable> = withContext(Dispatchers.IO) {
        // With no program, or no module whose course matches courseId, the result is Success(null)
        // rather than a failure.
        if (programId == null) {
            Success(null)
        } else {
            programRepository.getProgram(programId, Freshness.ANY).map { it.modules.find { module -> module.course == courseId } }
        }
    }

    override suspend fun update(attempt: AttemptEntity): Either<Unit, Throwable> {
        val onlineResult = updateOnline(
            attempt = attempt,
        )
        // The local copy is written only after the server accepts the update, and the result of
        // that write is ignored.
        if (onlineResult is Either.First) updateOffline(attempt)

        return onlineResult
            .map { }
            .mapSecond { it.mapApiErrorException() }
    }

    override suspend fun startHeartbeat(attempt: AttemptEntity): Either<AttemptHeartbeatResult, Throwable> {
        return attemptApi.startHeartbeat(attempt.id, StartHeartbeatArgs()).executeToOutcome().mapResult()
    }

    override suspend fun heartbeat(
        attempt: AttemptEntity,
        hash: String?,
    ): Either<AttemptHeartbeatResult, Throwable> {
        // A null hash fails at once without any network call.
        if (hash == null) return Failure(IllegalArgumentException("The hash should not be null"))
        return attemptApi.heartbeat(attempt.id, HeartbeatArgs(hash)).executeToOutcome().mapResult()
    }

    private fun Either<AttemptHeartbeatResponse, Throwable>.mapResult(): Either<AttemptHeartbeatResult, Throwable> {
        // The mapSecond lambda throws, so a failed call reaches the caller as a thrown exception,
        // mapped when it is an ApiErrorException, instead of as a returned Failure.
        return map { it.toEntity() }.mapSecond { throw it.mapApiErrorException() }
    }

    private fun updateOnline(
        attempt: AttemptEntity,
    ): Either<UpdateAttemptResponse, Throwable> {
        val args: Either<UpdateAttemptArgs, Throwable> = try {
            // The !! throws when no element has been played; the catch turns that into Failure, so
            // no request is sent.
            Success(UpdateAttemptArgs(lastPlayedElement = attempt.lastPlayedCourseElement!!.id))
        } catch (e: Throwable) {
            Failure(e)
        }
        return args.flatMap { args -> attemptApi.putAttempt(attempt.id, args).executeToOutcome() }
    }

    private fun updateOffline(attempt: AttemptEntity): Either<Unit, Throwable> {
        return attemptDao.updateAttempt(attempt)
    }

    override suspend fun close(
        attempt: AttemptEntity,
        isFinished: Boolean?,
    ): Either<Pair<AttemptMode, AttemptEntity.Result>, Throwable> {
        val onlineResult = closeOnline(attempt, isFinished)
        // The local close runs only after the server closes the attempt, and it uses the same
        // orFree-defaulted result that is returned to the caller.
        if (onlineResult is Either.First) closeOffline(attempt, onlineResult.value.getResult())

        return onlineResult
            .mapSecond { it.mapApiErrorException() }
            .map { attemptResponse ->
                val newAttemptMode = getNewAttemptMode(attempt, attemptResponse)
                // The next mode comes from the previous mode and the server's result, not from
                // anything stored locally.
                newAttemptMode to attemptResponse.getResult().toEntity()
            }
    }

    private fun closeOnline(
        attempt: AttemptEntity,
        isFinished: Boolean?,
    ): Either<CloseAttemptResponse, Throwable> {
        // An attempt with a programId is sent with programSession set to true.
        val isMandatory = attempt.programId != null
        // When isFinished is null, the attempt counts as finished if the last played element
        // equals the last element. With elements [a, b], a last-played b gives true and a gives
        // false; with no elements, it is true only if nothing was played.
        val body = CloseAttemptArgs(
            programSession = isMandatory,
            finished = isFinished ?: (attempt.lastPlayedCourseElement == attempt.elements.lastOrNull()),
        )
        return attemptApi.closeAttempt(attempt.id, body).executeToOutcome()
    }

    // The result used for both the offline close and the returned value is computed here, so both
    // see the same value when moduleResult is absent.
    private fun CloseAttemptResponse.getResult() = moduleResult.orFree()

    private fun getNewAttemptMode(attempt: AttemptEntity, attemptResponse: CloseAttemptResponse): AttemptMode {
        return mapReplayMode(
            wasTraining = attempt.mode == AttemptMode.Training,
            result = attemptResponse.getResult(),
        )
    }

    private fun closeOffline(attempt: AttemptEntity, result: ApiModuleResult): Either<Unit, Throwable> {
        return attemptDao.closeAttempt(attempt, result)
    }

    // Only ApiErrorException is translated; every other throwable passes through unchanged.
    private fun Throwable.mapApiErrorException(): Throwable {
        return when (this) {
            is ApiErrorException -> this.toAttemptException()
            else -> this
        }
    }
}
