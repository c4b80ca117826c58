/*
 * Tests what is shown for a program: the detailed program interactor, its static module status
 * rule, the program status loader with its offline fallbacks, and a course's progress inside a
 * program. setUp saves the account user u9. It then seeds the backend with program p1, u9's status
 * in it (module c0 done through attempt a0, current module 1), the registration, both courses,
 * three users and the attempt. load always forces a refresh, so every result reflects the backend
 * as currently seeded. Failure cases remove one seeded entry and expect the single Failure object.
 */
package com.m360.android.core.program

import com.m360.android.BackendTest
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.realm.entity.RealmAttempt
import com.m360.android.core.course.core.entity.Course
import com.m360.android.core.course.core.entity.CourseProgress
import com.m360.android.core.course.core.entity.SummarizedCourse
import com.m360.android.core.offline.core.entity.DownloadState
import com.m360.android.core.program.core.entity.ApiModuleType
import com.m360.android.core.program.core.entity.Module
import com.m360.android.core.program.core.entity.ModuleStatus
import com.m360.android.core.program.core.entity.ModuleStatus.BLOCKED
import com.m360.android.core.program.core.entity.ModuleStatus.PLAYABLE
import com.m360.android.core.program.core.entity.ModuleStatus.REPLAYABLE
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.program.core.entity.ProgramRegistrationState
import com.m360.android.core.program.core.entity.ProgramStatus
import com.m360.android.core.program.core.interactor.LoadDetailedProgramInteractor
import com.m360.android.core.program.core.interactor.LoadDetailedProgramInteractor.Request
import com.m360.android.core.program.data.realm.entity.RealmProgram
import com.m360.android.core.training.core.entity.Progress
import com.m360.android.core.user.core.entity.User
import com.m360.android.graph
import io.realm.Realm
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 11 to 13: a program's overview, its status and course progress. */
@RunWith(RobolectricTestRunner::class)
class ProgramTest : BackendTest() {
    /**
     * Authored by u1, with module c0 whose team is u2 and a plain module c1, so a full load needs
     * users u1, u2 and the course author u3.
     */
    private val program = Program("p1", "u1", modules = listOf(Module("c0", team = listOf("u2")), Module("c1")))

    @Before
    fun setUp() {
        graph.accountRepository.saveAccountUser(User("u9", "Me", "co"))
        backend.programs["p1"] = program
        // Keyed by the program and user pair; currentModule 1 puts module index 0 behind the
        // current one.
        backend.programStatuses["p1" to "u9"] = ProgramStatus(attemptIds = mapOf("c0" to "a0"), currentModule = 1)
        backend.registrations["p1"] = ProgramRegistrationState.USER_JOINED
        backend.courses["c0"] = Course("c0", author = "u3", canBePlayedOffline = true)
        backend.courses["c1"] = Course("c1")
        listOf("u1", "u2", "u3").forEach { backend.users[it] = User(it, "Name $it") }
        backend.attempts["a0"] = ApiAttempt("a0", "c0", "p1", "u9")
    }

    /**
     * forceRefresh is true on every call here.
     */
    private fun load() = runBlocking { graph.loadDetailedProgramInteractor.load(Request("p1", forceRefresh = true)) }

    @Test
    fun `job 11 - a program loads with its author, status, courses, attempts and module statuses`() {
        val program = (load() as LoadDetailedProgramInteractor.Response.Success).detailedProgram

        assertEquals("Name u1", program.authorName)
        assertEquals(DownloadState.NOT_DOWNLOADED, program.offlineState)
        assertNull(program.media)
        // c0 sits before current module 1, so it is REPLAYABLE; c1 is the current module, so it is
        // PLAYABLE.
        assertEquals(listOf(REPLAYABLE, PLAYABLE), program.modules.map { it.status })
        val first = program.modules[0]
        // The trainer comes from the course author u3, the team from the module's u2, and the
        // attempt from the status's attemptIds entry for c0.
        assertEquals(listOf("c0", "Name u3", "Name u2", "a0"), listOf(first.course!!.id, first.trainer!!.name, first.team.single().name, first.attempt!!.id))
        assertEquals(listOf(true, false), program.modules.map { it.isCompleted })
        assertEquals(false, first.canBePlayedOffline)
    }

    @Test
    fun `an IOException in any step fails the load`() {
        // Three faults in turn: a missing course, a missing team user and a closed backend. Each
        // is undone before the next, so each one alone must fail the whole load.
        backend.courses.remove("c1")
        assertSame(LoadDetailedProgramInteractor.Response.Failure, load())
        backend.courses["c1"] = Course("c1")
        backend.users.remove("u2")
        assertSame(LoadDetailedProgramInteractor.Response.Failure, load())
        backend.close()
        assertSame(LoadDetailedProgramInteractor.Response.Failure, load())
    }

    /**
     * Calls buildModuleStatus directly, with four default modules when none are passed, so each
     * expected array has one entry per module.
     */
    private fun statuses(status: ProgramStatus, state: ProgramRegistrationState = ProgramRegistrationState.USER_JOINED, vararg modules: Module) =
        LoadDetailedProgramInteractor.buildModuleStatus(
            Program("p", "u", modules = modules.toList().ifEmpty { List(4) { Module() } }),
            status,
            state,
        )

    @Test
    fun `module statuses follow completion, the program's state and the current module`() {
        val ended = Program("p", "u", modules = List(4) { Module() }, runningState = Program.RunningState.ENDED)
        val m = Module()
        // A completed program with a joined user makes every module REPLAYABLE; the same status
        // with OPEN registration blocks them all.
        assertArrayEquals(Array(4) { REPLAYABLE }, statuses(ProgramStatus(isCompleted = true)))
        assertArrayEquals(Array(4) { BLOCKED }, statuses(ProgramStatus(isCompleted = true), ProgramRegistrationState.OPEN))
        // A current module of 7, beyond the last index 3, leaves every module REPLAYABLE.
        assertArrayEquals(Array(4) { REPLAYABLE }, statuses(ProgramStatus(currentModule = 7)))
        // Ended program, current module 2 awaiting correction: indices 0 and 1 are REPLAYABLE, 2
        // is PROGRAM_ENDED and 3 is BLOCKED.
        assertArrayEquals(
            arrayOf(REPLAYABLE, REPLAYABLE, ModuleStatus.PROGRAM_ENDED, BLOCKED),
            LoadDetailedProgramInteractor.buildModuleStatus(ended, ProgramStatus(currentModule = 2, isWaitingCorrection = true), ProgramRegistrationState.USER_JOINED),
        )
        // The same status in a running program gives WAITING_CORRECTION at the current index and
        // WAITING_PREV_MODULE_CORRECTION after it.
        assertArrayEquals(
            arrayOf(REPLAYABLE, REPLAYABLE, ModuleStatus.WAITING_CORRECTION, ModuleStatus.WAITING_PREV_MODULE_CORRECTION),
            statuses(ProgramStatus(currentModule = 2, isWaitingCorrection = true)),
        )
        // An assessment at current index 1 marks it and every later module WAITING_ASSESSMENT.
        assertArrayEquals(
            arrayOf(REPLAYABLE, ModuleStatus.WAITING_ASSESSMENT, ModuleStatus.WAITING_ASSESSMENT),
            statuses(ProgramStatus(currentModule = 1), modules = arrayOf(m, Module(type = ApiModuleType.ASSESSMENT), m)),
        )
        // An email module at index 0 of a fresh status marks both modules WAITING_EMAIL.
        assertArrayEquals(
            arrayOf(ModuleStatus.WAITING_EMAIL, ModuleStatus.WAITING_EMAIL),
            statuses(ProgramStatus(), modules = arrayOf(Module(type = ApiModuleType.EMAIL), m)),
        )
        // A first module starting tomorrow is NOT_STARTED, and the one after it is BLOCKED.
        assertArrayEquals(
            arrayOf(ModuleStatus.NOT_STARTED, BLOCKED),
            statuses(ProgramStatus(), modules = arrayOf(Module(startDate = DateTime.now().plusDays(1)), m)),
        )
        // Plain modules: before the current one REPLAYABLE, at it PLAYABLE, after it BLOCKED.
        assertArrayEquals(arrayOf(REPLAYABLE, PLAYABLE, BLOCKED), statuses(ProgramStatus(currentModule = 1), modules = arrayOf(m, m, m)))
    }

    @Test
    fun `job 12 - an offline program's status falls back to the stored one, then to a new offline status`() {
        val load = graph.loadProgramStatus
        // A zero freshness window sends each call to the backend first; while the backend has the
        // status, it returns currentModule 1.
        assertEquals(1, load.load("p1", "u9", org.joda.time.Duration.ZERO)!!.currentModule)
        backend.programStatuses.clear()
        // With the backend empty and the program not kept offline, the result is null.
        assertNull(load.load("p1", "u9", org.joda.time.Duration.ZERO))

        // Stores p1 and then marks the row downloaded, which turns on the offline fallbacks.
        graph.programRepository.getProgram("p1", true)
        Realm.getDefaultInstance().executeTransaction { it.where(RealmProgram::class.java).findFirst()!!.isDownloaded = true }
        // u9 gets back the status stored by the first successful load; u2 has none stored and gets
        // a new empty ProgramStatus.
        assertEquals(1, load.load("p1", "u9", org.joda.time.Duration.ZERO)!!.currentModule)
        assertEquals(ProgramStatus(), load.load("p1", "u2", org.joda.time.Duration.ZERO))
    }

    @Test
    fun `job 13 - a course's progress in a program is the higher of local and in-session progress`() {
        Realm.getDefaultInstance().executeTransaction {
            // A stored attempt on c1 in p1 at 40 percent, for user u9.
            it.copyToRealmOrUpdate(RealmAttempt(id = "offline_1", author = "u9", course = "c1", program = "p1", progress = 40))
        }
        val progress = graph.getProgramCourseProgress

        // Session 60 for p1 beats local 40; a session value only for p2 leaves local 40; equal
        // values give 40.
        assertEquals(Progress.Running(60), progress.get("u9", "p1", SummarizedCourse("c1", CourseProgress(mapOf("p1" to 60)))))
        assertEquals(Progress.Running(40), progress.get("u9", "p1", SummarizedCourse("c1", CourseProgress(mapOf("p2" to 90)))))
        assertEquals(Progress.Running(40), progress.get("u9", "p1", SummarizedCourse("c1", CourseProgress(mapOf("p1" to 40)))))
        // Asked for p2, the p1 attempt does not count, so the session's 5 wins; with no session
        // progress and no matching attempt, the result is null.
        assertEquals(Progress.Running(5), progress.get("u9", "p2", SummarizedCourse("c1", CourseProgress(mapOf("p2" to 5)))))
        assertNull(progress.get("u9", "p2", SummarizedCourse("c1")))
    }
}
