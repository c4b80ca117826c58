/*
 * Exercises the online attempt path against the in-memory backend fake inherited from BackendTest.
 * Each test seeds the fake's maps, such as programs, statuses, attempts and corrections, and
 * drives repositories and interactors that graph builds with playOffline = false. It then checks
 * both the returned entities and what the fake recorded in its requests, bodies and attempts.
 * setUp always seeds course "c1" with a sheet followed by a true/false question for user "u1", so
 * start() on its own yields an attempt with no program. Comparing the size of backend.requests
 * before and after a call is how these tests prove that a call stayed off the network.
 */
package com.m360.android.player.courseplayer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.m360.android.BackendTest
import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.attempt.core.entity.AttemptError
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.api.entity.ApiQuestionResponse
import com.m360.android.core.course.data.api.entity.ApiElementCollection
import com.m360.android.core.course.data.api.entity.ApiElementSummary
import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.courseelement.data.api.entity.ApiMedia
import com.m360.android.core.courseelement.data.api.entity.ApiQuestion
import com.m360.android.core.courseelement.data.api.entity.ApiSheet
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.courseelement.data.realm.entity.correction.RealmCorrection
import com.m360.android.core.program.core.entity.ApiCourseMode
import com.m360.android.core.program.core.entity.Module
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.program.core.entity.ProgramStatus
import com.m360.android.graph
import com.m360.android.media.core.entity.Media
import com.m360.android.player.courseelements.core.entity.CourseElementEntity
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.android.player.courseplayer.core.entity.AttemptLimits
import com.m360.android.player.courseplayer.core.entity.AttemptMode
import com.m360.android.player.courseplayer.core.entity.ProgramFinishedException
import com.m360.android.player.courseplayer.core.interactor.HeartbeatInteractor
import com.m360.android.player.courseplayer.ui.presenter.Heartbeater
import com.m360.mobile.util.Either
import com.m360.mobile.util.getOrThrow
import io.realm.Realm
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 14, 16 to 19, 21 and 22: playing an attempt online. */
@RunWith(RobolectricTestRunner::class)
class OnlinePlayerTest : BackendTest() {
    /**
     * A getter rather than a stored value, so each access asks graph for a repository again
     * instead of keeping the one made before setUp ran.
     */
    private val repository get() = graph.playerAttemptRepository(playOffline = false)
    /**
     * The order matters: the sheet is index 0 and the question index 1. The same list is also
     * reused as the element list of the seeded attempt "a0".
     */
    private val elements = listOf(ApiElementSummary("s1", collection = ApiElementCollection.SHEETS), ApiElementSummary("q1", collection = ApiElementCollection.QUESTIONS))

    @Before
    fun setUp() {
        backend.currentUserId = "u1"
        backend.courseElements["c1"] = elements
        backend.sheets["s1"] = ApiSheet("s1", name = "Intro", body = "<p>Hi</p>")
        backend.questions["q1"] = ApiQuestion("q1", name = "Sure?", questionType = ApiQuestionType.TRUE_FALSE)
    }

    /**
     * runBlocking lets the non-suspending tests call the suspend start. The Either is returned as
     * is, so failure tests can inspect its Second branch.
     */
    private fun start(programId: String? = null) = runBlocking { repository.start(programId, "c1", "u1") }

    /**
     * The status maps course c1 to attempt id "a0", so a test that also seeds
     * backend.attempts["a0"] gets that attempt resumed rather than a new one. This call overwrites
     * any p1 seeded earlier in the same test.
     */
    private fun programWithModule(mode: ApiCourseMode, currentModule: Int = 0, maxDuration: Long = 0) {
        backend.programs["p1"] = Program("p1", "a", modules = listOf(Module("c1", mode = mode, maxDuration = maxDuration)))
        backend.programStatuses["p1" to "u1"] = ProgramStatus(attemptIds = mapOf("c1" to "a0"), currentModule = currentModule)
    }

    @Test
    fun `job 14 - a new attempt starts with the course's elements`() {
        val attempt = start().getOrThrow()

        // These are the defaults a fresh attempt must carry: no program, Learning mode, default
        // limits, nothing played yet, and zero spent time and progress.
        assertEquals(listOf("c1", null, "u1", AttemptMode.Learning, AttemptLimits(), null, 0L, 0), attempt.run { listOf(courseId, programId, userId, mode, limits, lastPlayedElementId, spentTime, progress) })
        assertEquals(listOf(CourseElementEntity.Sheet("s1", "Intro", "<p>Hi</p>", null), CourseElementEntity.Question.TrueFalse("q1", "Sure?", null, null)), attempt.elements)
        assertEquals("c1", backend.attempts.getValue(attempt.id).course)
    }

    @Test
    fun `a replayable attempt is resumed as a revision and its corrections are cached`() {
        programWithModule(ApiCourseMode.TRAINING, currentModule = 1)
        // The seeded attempt holds a failed response on q1 and a RETRY result. The assertions
        // below expect start to hand back this same id instead of creating another attempt.
        backend.attempts["a0"] = ApiAttempt("a0", "c1", "p1", "u1", elements = elements, responses = listOf(ApiQuestionResponse("q1", success = false)), result = ApiModuleResult.RETRY)
        backend.questionCorrections["q1"] = ApiCorrection(booleanCorrection = true)

        // Passing "p1" makes start look up the program status seeded just above.
        val attempt = start("p1").getOrThrow()

        assertEquals(listOf("a0", AttemptMode.UnsuccessfulTrainingRevision, "q1", AttemptEntity.Result.RETRY), attempt.run { listOf(id, mode, lastPlayedElementId, result) })
        // The correction is read straight from the default Realm, which proves start stored it
        // locally. success false comes from the seeded response, and booleanCorrection true comes
        // from the backend correction.
        val correction = Realm.getDefaultInstance().where(RealmCorrection::class.java).equalTo("questionId", "q1").findFirst()!!
        assertEquals(listOf(false, true), listOf(correction.success, correction.booleanCorrection))
    }

    @Test
    fun `server refusals become attempt exceptions`() {
        backend.programs["p1"] = Program("p1", "a", runningState = Program.RunningState.ENDED)

        // The refusal arrives as the Second branch of the Either rather than as a thrown
        // exception.
        assertTrue((start("p1") as Either.Second).value is ProgramFinishedException)
    }

    @Test
    fun `job 16 - beats add the server's time and send back its last hash`() = runBlocking {
        val attempt = start().getOrThrow()
        // The interactor reads the attempt from the shared coursePlayerRepository, so it has to be
        // placed there before the first beat.
        graph.coursePlayerRepository.attempt = attempt
        val interactor = graph.heartbeatInteractor(playOffline = false)

        // With default AttemptLimits the first beat reports spent time 0 and no cap, shown as
        // Long.MAX_VALUE.
        val first = interactor.execute() as HeartbeatInteractor.Response.Success
        val hash = graph.coursePlayerRepository.attemptHash!!
        // Sleeping 30 ms lets the server's clock move, so the second beat must report at least 30
        // ms.
        Thread.sleep(30)
        val second = interactor.execute() as HeartbeatInteractor.Response.Success

        assertEquals(listOf(0L, Long.MAX_VALUE), listOf(first.spentTime, first.maxTime))
        assertTrue(second.spentTime >= 30)
        // Each successful beat replaces the stored hash with the one the server returned.
        assertTrue(hash != graph.coursePlayerRepository.attemptHash)
        // Once the stored hash no longer matches, the server answers that the attempt is open
        // elsewhere, and the interactor turns this into a Failure.
        graph.coursePlayerRepository.attemptHash = "stale"
        assertEquals(AttemptError.ATTEMPT_IN_PROGRESS_ELSEWHERE, (interactor.execute() as HeartbeatInteractor.Response.Failure).error.attemptError)
        // Calling the repository directly with a null hash yields IllegalArgumentException in the
        // Second branch.
        assertTrue((repository.heartbeat(attempt, null) as Either.Second).value is IllegalArgumentException)
        val requests = backend.requests.size
        // In Revision mode the beat returns the attempt's own spentTime of 5 and sends no request,
        // as the unchanged request count shows.
        graph.coursePlayerRepository.attempt = attempt.copy(mode = AttemptMode.Revision, spentTime = 5)
        assertEquals(5L, (interactor.execute() as HeartbeatInteractor.Response.Success).spentTime)
        assertEquals(requests, backend.requests.size)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun `job 17 - the heartbeater counts time while resumed and takes the server's time at each beat`() {
        // The 5,000 ms cap is the limit the later assertion checks the reported times against.
        graph.coursePlayerRepository.attempt = start().getOrThrow().copy(limits = AttemptLimits(maxTime = 5_000))
        // TestScope runs on virtual time, so advanceTimeBy moves the heartbeater's delays without
        // any real waiting.
        val scope = TestScope()
        // A fresh LifecycleRegistry starts in INITIALIZED, so the heartbeater stays idle until the
        // test sends ON_RESUME.
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this)
        }
        val spentTimes = mutableListOf<Long>()
        val errors = mutableListOf<HeartbeatInteractor.Error>()
        val listener = object : Heartbeater.Listener {
            override fun onSpentTime(spentTime: Long) { spentTimes += spentTime }
            override fun onError(error: HeartbeatInteractor.Error) { errors += error }
        }
        val heartbeater = graph.heartbeater(scope, owner.lifecycle, playOffline = false)
        // Counts only heartbeat calls, because the start request also sits in backend.requests.
        val beats = { backend.requests.count { "/heartbeat" in it } }

        heartbeater.start(listener)
        scope.runCurrent()
        assertTrue(spentTimes.isEmpty())
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        scope.runCurrent()
        // Resuming emits the current time, 0, at once.
        assertEquals(listOf(0L), spentTimes)
        scope.advanceTimeBy(250)
        // After 250 ms of virtual time the ticks at 100 and 200 have fired, which shows one local
        // tick every 100 ms.
        assertEquals(listOf(0L, 100L, 200L), spentTimes)
        // At 5,050 ms in total, two beats have been sent, and the reported time stays below the
        // 5,000 ms cap.
        scope.advanceTimeBy(4_800)
        scope.runCurrent()
        assertEquals(2, beats())
        assertTrue(spentTimes.last() < 5_000)

        // Pausing sends one more beat, so the count becomes 3, and it stops the local ticks, so no
        // new times are reported during the next second.
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        scope.runCurrent()
        val paused = spentTimes.size
        scope.advanceTimeBy(1000)
        assertEquals(3, beats())
        assertEquals(paused, spentTimes.size)

        heartbeater.stop(listener)

        // Until a beat succeeds there is no limit, so a failed beat is not retried at every tick.
        backend.close()
        // A new heartbeater is built so that it starts with no limit taken from a successful beat.
        val restarted = graph.heartbeater(scope, owner.lifecycle, playOffline = false)
        restarted.start(listener)
        scope.runCurrent()
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        scope.advanceTimeBy(1000)
        // A whole second of resumed ticking against the closed backend yields exactly one error.
        assertEquals(1, errors.size)
        restarted.stop(listener)
    }

    @Test
    fun `job 18 - progress is saved on the server, and not without a last played element`() = runBlocking {
        val attempt = start().getOrThrow()

        // q1 is the last of the two elements, so the server stores progress as 100.
        assertTrue(repository.update(attempt.copy(lastPlayedElementId = "q1")) is Either.First)
        assertEquals(listOf("q1", 100), backend.attempts.getValue(attempt.id).run { listOf(lastPlayedElement, progress) })
        val requests = backend.requests.size
        // Without a last played element the update yields NullPointerException in the Second
        // branch and sends no request.
        assertTrue((repository.update(attempt) as Either.Second).value is NullPointerException)
        assertEquals(requests, backend.requests.size)
    }

    @Test
    fun `job 19 - closing gives the server's result and the next mode`() = runBlocking {
        val free = start().getOrThrow()
        // An attempt with no program closes as a free module and moves on to Revision.
        assertEquals(AttemptMode.Revision to AttemptEntity.Result.FREE_ATTEMPT_MODULE, repository.close(free).getOrThrow())

        programWithModule(ApiCourseMode.TRAINING)
        val training = start("p1").getOrThrow()
        assertEquals(AttemptMode.Training, training.mode)
        // Closing a training attempt as unfinished gives RETRY and the unsuccessful-training
        // revision mode. The next line checks the body sent to the server.
        assertEquals(AttemptMode.UnsuccessfulTrainingRevision to AttemptEntity.Result.RETRY, repository.close(training, isFinished = false).getOrThrow())
        assertTrue("""{"programSession":true,"finished":false}""" in backend.bodies)

        // This replaces program p1 with a learning module, so the next start creates a new attempt
        // in that mode.
        programWithModule(ApiCourseMode.LEARNING)
        val learning = start("p1").getOrThrow()
        assertEquals(AttemptMode.Revision to AttemptEntity.Result.SUCCESS, repository.close(learning.copy(lastPlayedElementId = "q1")).getOrThrow())
        // A successful close advances the program status from module 0 to module 1.
        assertEquals(1, backend.programStatuses.getValue("p1" to "u1").currentModule)
    }

    @Test
    fun `job 21 - a course element loads as a player entity`() = runBlocking {
        // Media m1 is seeded only here, so the sheet and question from setUp and this media are
        // the only elements that resolve.
        backend.medias["m1"] = ApiMedia("m1", name = "Intro", company = "co", mediaType = ApiMedia360Type.VIDEO)
        val elements = graph.courseElementEntityRepository

        assertEquals(CourseElementEntity.Question.TrueFalse("q1", "Sure?", null, null), elements.getCourseElement("c1", "q1", CourseElementEntity.Type.QUESTION).getOrThrow())
        assertEquals(CourseElementEntity.MediaElement("m1", "m1", "Intro", Media.Type.VIDEO), elements.getCourseElement("c1", "m1", CourseElementEntity.Type.MEDIA).getOrThrow())
        // An id the backend does not know yields the Second branch rather than throwing.
        assertTrue(elements.getCourseElement("c1", "zz", CourseElementEntity.Type.SHEET) is Either.Second)
    }

    @Test
    fun `job 22 - the graph picks online or offline play`() = runBlocking {
        // Comparing simple class names checks which implementation graph picks without referring
        // to the concrete classes.
        assertEquals("OfflineAttemptRepository", graph.playerAttemptRepository(playOffline = true)::class.simpleName)
        assertEquals("OnlineAttemptRepository", repository::class.simpleName)
        assertEquals("OfflineQuestionsRepository", graph.questionsRepository(playOffline = true)::class.simpleName)
        assertEquals("OnlineQuestionsRepository", graph.questionsRepository(playOffline = false)::class.simpleName)
        assertTrue(graph.forumHighlightsInteractor(isOffline = true).isOffline)
        // getCorrection must throw UnsupportedOperationException with no message. Reaching the
        // next line means nothing was thrown, which fails the test.
        try {
            graph.elementViewerQuestionsRepository.getCorrection("q1")
            throw AssertionError("UnsupportedOperationException expected")
        } catch (e: UnsupportedOperationException) {
            assertNull(e.message)
        }
    }
}
