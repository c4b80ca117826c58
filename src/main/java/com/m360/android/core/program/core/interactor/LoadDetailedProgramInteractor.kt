/*
 * Builds a detailed view of one program for the signed-in account user. It reads the program and
 * its related data from several repositories on the IO dispatcher, then works out a status and
 * flags for each module. The steps in load run one after another and pass results forward: the
 * status supplies the attempt ids, and the courses supply author ids for the user lookup. A
 * repository result that comes back null is turned into an IOException, and load reports any
 * IOException as Response.Failure. The module status rules sit in the companion object and depend
 * only on the program, its status and the registration state.
 */
package com.m360.android.core.program.core.interactor

import com.m360.android.core.account.core.boundary.AccountRepository
import com.m360.android.core.attempt.core.boundary.AttemptRepository
import com.m360.android.core.attempt.core.entity.Attempt
import com.m360.android.core.course.core.boundary.CourseRepository
import com.m360.android.core.course.core.entity.Course
import com.m360.android.core.courseelement.core.boundary.CourseElementRepository
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.program.core.boundary.ProgramRepository
import com.m360.android.core.program.core.entity.ApiCourseMode
import com.m360.android.core.program.core.entity.ApiModuleType
import com.m360.android.core.program.core.entity.DetailedModule
import com.m360.android.core.program.core.entity.DetailedProgram
import com.m360.android.core.program.core.entity.Module
import com.m360.android.core.program.core.entity.ModuleStatus
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.program.core.entity.ProgramRegistrationState
import com.m360.android.core.program.core.entity.ProgramStatus
import com.m360.android.core.program.core.interactor.util.LoadProgramStatus
import com.m360.android.core.program.core.interactor.util.LoadRegistrationState
import com.m360.android.core.user.core.boundary.UserRepository
import com.m360.android.core.user.core.entity.User
import com.m360.android.core.utils.Freshness
import com.m360.android.core.utils.toFreshness
import com.m360.mobile.util.combine
import com.m360.mobile.util.getOrThrow
import com.m360.mobile.util.coroutines.Dispatchers

import java.io.IOException

import javax.inject.Inject

import kotlin.math.min

import kotlinx.coroutines.withContext

import org.joda.time.Duration

/**
 * Holds only injected collaborators and keeps no state between calls, so each load call starts
 * fresh.
 */
class LoadDetailedProgramInteractor @Inject constructor(
    private val programRepository: ProgramRepository,
    private val courseRepository: CourseRepository,
    private val courseElementRepository: CourseElementRepository,
    private val userRepository: UserRepository,
    private val accountRepository: AccountRepository,
    private val attemptRepository: AttemptRepository,
    private val loadProgramStatus: LoadProgramStatus,
    private val loadRegistrationState: LoadRegistrationState
) {

    /**
     * forceRefresh is passed to the program, media, status, course and attempt loads; the account,
     * author and offline-state lookups do not receive it.
     */
    data class Request(val programId: String, val forceRefresh: Boolean)

    sealed class Response {
        data class Success(val detailedProgram: DetailedProgram) : Response()

        /**
         * Carries no detail about which step failed.
         */
        object Failure : Response()
    }

    /**
     * Returns [Response.Failure] when loading fails with an [IOException]
     */
    suspend fun load(request: Request): Response = withContext(Dispatchers.IO) {
        // The order matters: loadAttempts needs the attemptIds from loadStatus, and loadUsers
        // needs the courses from loadCourses to collect their authors. Only IOException is caught
        // here; any other exception propagates to the caller.
        try {
            // This user id keys both the offline-state lookup and the status lookup.
            val userId = accountRepository.getAccountUser().getOrThrow().id
            val program = loadProgram(request)
            val author = loadAuthorName(program.author)
            val offlineState = programRepository.getOfflineState(program.id, userId)
            val media = loadMedia(program, request)
            val status = loadStatus(request, userId)
            val registrationState = loadRegistrationState(program)
            val courses = loadCourses(program, request)
            val attempts = loadAttempts(status, request)
            val users = loadUsers(program.modules, courses.values)

            val modules = buildDetailedModules(program, status, registrationState, courses, attempts, users)

            Response.Success(
                detailedProgram = DetailedProgram(
                    userId, author, program, status, registrationState, offlineState, media, modules,
                )
            )
        } catch (ex: IOException) {
            Response.Failure
        }
    }


    /**
     * A null program is turned into an IOException so that load returns Failure instead of a
     * partial result.
     */
    @Throws(IOException::class)
    private fun loadProgram(request: Request): Program {
        return programRepository.getProgram(request.programId, request.forceRefresh)
            ?: throw IOException("Unable to get program with id : ${request.programId}")
    }

    @Throws(IOException::class)
    private fun loadAuthorName(authorId: String): String =
        userRepository.getUser(authorId).getOrThrow().name

    @Throws(IOException::class)
    private fun loadMedia(
        program: Program,
        request: Request,
    ): Media? {
        // With no mainMediaId, no repository call is made and the result is null; this is not
        // treated as an error.
        return program.mainMediaId?.let { courseElementRepository.getMedia(it, request.forceRefresh.toFreshness()) }
            ?.getOrThrow()
    }

    @Throws(IOException::class)
    private fun loadStatus(request: Request, userId: String): ProgramStatus {
        // Forcing a refresh requests current data, and otherwise data up to one day old is
        // accepted.
        val freshness = if (request.forceRefresh) Freshness.NOW else Duration.standardDays(1L)
        return loadProgramStatus.load(request.programId, userId, freshness)
            ?: throw IOException("Unable to get status for program with id : ${request.programId}")
    }

    @Throws(IOException::class)
    private suspend fun loadRegistrationState(program: Program): ProgramRegistrationState {
        return loadRegistrationState.load(program).getOrThrow()
    }

    @Throws(IOException::class)
    private fun loadCourses(program: Program, request: Request): Map<String, Course> {
        // Modules without a course are skipped. The map is keyed by course id, so a course shared
        // by several modules ends up as a single entry. Any missing course fails the whole load.
        return program.modules
            .mapNotNull { it.course }
            .associateWith { courseId ->
                courseRepository.getCourse(courseId, request.forceRefresh)
                    ?: throw IOException("Unable to get courses for program ${program.id}")
            }
    }

    @Throws(IOException::class)
    private fun loadAttempts(status: ProgramStatus, request: Request): Map<String, Attempt?> {
        // Keeps the keys of status.attemptIds; a null attempt is stored as null instead of raising
        // an error.
        return status.attemptIds.mapValues { (_, attemptId) ->
            attemptRepository.getAttempt(attemptId, request.forceRefresh)
        }
    }

    @Throws(IOException::class)
    private fun loadUsers(
        modules: List<Module>,
        courses: Collection<Course>,
    ): Map<String, User> {
        // A null team counts as empty. Team ids and course author ids are merged and deduplicated
        // into one getUsers call.
        val moduleTeamMembersIds = modules.flatMap { it.team ?: emptyList() }
        val coursesAuthorsIds = courses.mapNotNull { it.author }

        return userRepository.getUsers((moduleTeamMembersIds + coursesAuthorsIds).toSet())
            .combine()
            .getOrThrow()
    }

    /**
     * buildModuleStatus returns one entry per program module in the same order, so index i
     * addresses both the status array and program.modules.
     */
    private fun buildDetailedModules(
        program: Program,
        status: ProgramStatus,
        registrationState: ProgramRegistrationState,
        courses: Map<String, Course>,
        attempts: Map<String, Attempt?>,
        users: Map<String, User>,
    ): List<DetailedModule> = buildModuleStatus(program, status, registrationState)
        .mapIndexed { i, moduleStatus ->
            val module = program.modules[i]
            with(module) {
                // The getValue lookups throw NoSuchElementException when a key is missing, and
                // that exception is not caught by the IOException handler in load. The course and
                // user maps are built from these same modules and courses.
                val course = course?.let(courses::getValue)
                val trainer = course?.author?.let(users::getValue)
                val team = team.orEmpty().map(users::getValue)
                // Attempts are looked up by the course's id; a course with no entry gets a null
                // attempt.
                val attempt = course?.id?.let(attempts::get)
                // Inside with(module), this.mode is the module's mode, so examination modules are
                // never marked playable offline, even when the program is downloaded.
                val canBePlayedOffline = program.isDownloaded && course?.canBePlayedOffline == true && this.mode != ApiCourseMode.EXAMINATION

                DetailedModule(
                    index = i,
                    module = module,
                    course = course,
                    trainer = trainer,
                    team = team,
                    attempt = attempt,
                    status = moduleStatus,
                    isCompleted = status.currentModule > i,
                    canBePlayedOffline = canBePlayedOffline
                )
            }
        }

    companion object {
        /**
         * Example: 4 modules, currentModule 1, program not completed or ended, no pending
         * correction, and an EMAIL current module gives REPLAYABLE, WAITING_EMAIL, WAITING_EMAIL,
         * WAITING_EMAIL.
         */
        internal fun buildModuleStatus(
            program: Program,
            status: ProgramStatus,
            registrationState: ProgramRegistrationState
        ): Array<ModuleStatus> {
            // A completed program ignores currentModule entirely; only the registration state
            // decides the result.
            if (status.isCompleted) {
                return getCompletedProgramModuleStatus(registrationState, program.modules.size)
            }

            // Every module starts as BLOCKED, and any module the later steps do not overwrite
            // stays BLOCKED.
            val modulesStatus = Array(program.modules.size) { ModuleStatus.BLOCKED }
            // min keeps the loop inside the array: with 3 modules and currentModule 5, all three
            // become REPLAYABLE and nothing else changes.
            for (i in 0 until min(status.currentModule, modulesStatus.size)) {
                modulesStatus[i] = ModuleStatus.REPLAYABLE // all completed modules are replayable
            }

            // When currentModule equals or exceeds the module count, getOrNull returns null and no
            // upcoming status is computed.
            val currentModule = program.modules.getOrNull(status.currentModule)

            if (currentModule != null) {
                // The range starts at the current module itself and runs to the last module.
                val upcomingModulesIndices = (status.currentModule until modulesStatus.size)
                computeUpcomingModuleStatus(
                    modulesStatus, upcomingModulesIndices, status, currentModule, program
                )
            }

            return modulesStatus
        }

        private fun computeUpcomingModuleStatus(
            modulesStatus: Array<ModuleStatus>,
            upcomingModulesIndices: IntRange,
            status: ProgramStatus,
            currentModule: Module,
            program: Program
        ) {
            // The first matching branch wins, so an ended program overrides a pending correction.
            // The ENDED, NOT_STARTED and PLAYABLE branches set only the current module and leave
            // later modules BLOCKED. The assessment and email branches set the current module and
            // every later one.
            when {
                program.runningState == Program.RunningState.ENDED -> {
                    modulesStatus[status.currentModule] = ModuleStatus.PROGRAM_ENDED
                }

                status.isWaitingCorrection -> {
                    modulesStatus[status.currentModule] =
                        ModuleStatus.WAITING_CORRECTION // current is waiting for correction
                    // -> all next must wait the previous module
                    upcomingModulesIndices.drop(1).forEach { index ->
                        modulesStatus[index] = ModuleStatus.WAITING_PREV_MODULE_CORRECTION
                    }
                }

                currentModule.type == ApiModuleType.ASSESSMENT -> {
                    for (index in upcomingModulesIndices) {
                        modulesStatus[index] = ModuleStatus.WAITING_ASSESSMENT
                    }
                }

                currentModule.type == ApiModuleType.EMAIL -> {
                    for (index in upcomingModulesIndices) {
                        modulesStatus[index] = ModuleStatus.WAITING_EMAIL
                    }
                }

                // Only a start date in the future blocks play; a null start date falls through to
                // PLAYABLE.
                currentModule.startDate?.isAfterNow == true -> {
                    modulesStatus[status.currentModule] = ModuleStatus.NOT_STARTED
                }

                else -> {
                    modulesStatus[status.currentModule] = ModuleStatus.PLAYABLE
                }
            }
        }

        private fun getCompletedProgramModuleStatus(
            registrationState: ProgramRegistrationState,
            size: Int
        ): Array<ModuleStatus> {
            // Only these two registration states make a completed program replayable; every other
            // state blocks all modules.
            val canReplay = registrationState in listOf(
                ProgramRegistrationState.USER_JOINED,
                ProgramRegistrationState.OPEN_USER_JOINED_WITH_LIMITED_SEATS
            )
            return if (canReplay) {
                Array(size) { ModuleStatus.REPLAYABLE }
            } else {
                Array(size) { ModuleStatus.BLOCKED }
            }
        }
    }
}
