/*
 * Plays attempts through the offline attempt repository using only what is stored on the device.
 * setUp fetches a sheet, a question, two programs and a program status into the local cache,
 * stores course c1, and then closes the backend, so later calls cannot reach the network. Tests
 * rewrite the stored offline timelog inside Realm transactions to fake elapsed time before
 * heartbeats. They then check how closing computes the result, clamps globalTime to maxTime and
 * moves the program status on.
 */
package com.m360.android.player.courseplayer

import com.m360.android.BackendTest
import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.attempt.data.realm.entity.RealmAttempt
import com.m360.android.core.attempt.data.realm.entity.RealmTimelogElement
import com.m360.android.core.course.data.realm.entity.RealmCourse
import com.m360.android.core.course.data.realm.entity.RealmElementSummary
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.courseelement.data.api.entity.ApiQuestion
import com.m360.android.core.courseelement.data.api.entity.ApiSheet
import com.m360.android.core.program.core.entity.ApiCourseMode
import com.m360.android.core.program.core.entity.Module
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.program.core.entity.ProgramStatus
import com.m360.android.core.utils.Freshness
import com.m360.android.graph
import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.android.player.courseplayer.core.entity.AttemptLimits
import com.m360.android.player.courseplayer.core.entity.AttemptMode
import com.m360.android.player.courseplayer.core.entity.MaxDurationReachedException
import com.m360.android.player.courseplayer.core.entity.OfflineNotAllowedException
import com.m360.mobile.util.Either
import com.m360.mobile.util.getOrThrow
import io.realm.Realm
import io.realm.RealmList
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 15, 16, 18 and 19: playing an attempt offline, from what is stored on the device. */
@RunWith(RobolectricTestRunner::class)
class OfflinePlayerTest : BackendTest() {
    /**
     * A getter, so each use asks the graph for the repository again.
     */
    private val repository get() = graph.playerAttemptRepository(playOffline = true)

    @Before
    fun setUp() {
        backend.sheets["s1"] = ApiSheet("s1", name = "Intro")
        backend.questions["q1"] = ApiQuestion("q1", name = "Sure?", questionType = ApiQuestionType.TRUE_FALSE)
        // p1 is a training module needing at least 1 s and a score of 50. p2 is an examination.
        backend.programs["p1"] = Program("p1", "a", modules = listOf(Module("c1", mode = ApiCourseMode.TRAINING, minDuration = 1, minScoreForSuccess = 50)))
        backend.programStatuses["p1" to "u1"] = ProgramStatus()
        backend.programs["p2"] = Program("p2", "a", modules = listOf(Module("c1", mode = ApiCourseMode.EXAMINATION)))
        // Freshness.NOW fetches from the backend into the local cache while it is still open.
        graph.courseElementRepository.getCourseElement(CourseElementType.SHEETS, "s1", "c1", Freshness.NOW)
        graph.courseElementRepository.getCourseElement(CourseElementType.QUESTIONS, "q1", "c1", Freshness.NOW)
        graph.programRepository.getProgram("p1", Freshness.NOW)
        graph.programRepository.getProgram("p2", Freshness.NOW)
        graph.programRepository.getProgramStatus("p1", "u1", Freshness.NOW)
        // The stored course lists s1 then q1, which becomes the attempt's element order.
        write { it.copyToRealmOrUpdate(RealmCourse("c1", RealmList<RealmElementSummary>().apply { add(RealmElementSummary("s1", "sheets")); add(RealmElementSummary("q1", "questions")) })) }
        backend.close()
    }

    /**
     * Runs the block in a Realm write transaction, which is required to change managed objects
     * such as timelog elements.
     */
    private fun write(block: (Realm) -> Unit) = Realm.getDefaultInstance().executeTransaction(block)

    /**
     * Throws if the attempt row does not exist.
     */
    private fun stored(id: String) = Realm.getDefaultInstance().where(RealmAttempt::class.java).equalTo("id", id).findFirst()!!

    private fun start(programId: String? = null) = runBlocking { repository.start(programId, "c1", "u1") }

    @Test
    fun `job 15 - an offline attempt is created from the stored course once, then resumed`() {
        val attempt = start().getOrThrow()

        assertTrue(attempt.id.startsWith("offline_"))
        // A new attempt with no program is Learning, with no spent time, no progress and no
        // result.
        assertEquals(listOf(AttemptMode.Learning, 0L, 0, null), attempt.run { listOf(mode, spentTime, progress, result) })
        assertEquals(listOf("s1", "q1"), attempt.elements.map { it.id })
        // A second start resumes the same attempt instead of creating another.
        assertEquals(attempt.id, start().getOrThrow().id)
        // Course c2 is not stored, so starting it fails with a wrapped NullPointerException.
        assertTrue((runBlocking { repository.start(null, "c2", "u1") } as Either.Second).value is NullPointerException)
    }

    @Test
    fun `a downloaded attempt is replayed once the module is passed, and an examination may not be played offline`() {
        // A downloaded attempt a0 for p1/c1 that already has a SUCCESS result.
        write { it.copyToRealmOrUpdate(RealmAttempt("a0", Date(), "u1", "c1", "p1", result = "SUCCESS", elements = RealmList<RealmElementSummary>().apply { add(RealmElementSummary("s1", "sheets")) })) }
        // While the program has not recorded the module as finished, start gives a Training
        // attempt.
        assertEquals(AttemptMode.Training, start("p1").getOrThrow().mode)

        graph.programRepository.finishCourseInOfflineProgram("p1", "c1", "u1", ApiModuleResult.SUCCESS)
        // Once the module is finished, start replays a0 as a Revision.
        val replay = start("p1").getOrThrow()
        assertEquals(listOf("a0", AttemptMode.Revision), replay.run { listOf(id, mode) })
        // An examination module refuses offline play with OfflineNotAllowedException.
        assertTrue((start("p2") as Either.Second).value is OfflineNotAllowedException)
    }

    @Test
    fun `job 16 - offline beats a minute apart extend the timelog and a long gap adds to it`() = runBlocking {
        val attempt = start().getOrThrow()
        // The first beat opens a single timelog element.
        repository.heartbeat(attempt, null).getOrThrow()
        assertEquals(1, stored(attempt.id).offlineTimelogElements.size)

        // The element is set to have started 70 s ago and ended 61 s ago. The next beat still
        // extends it, so spent time reaches at least 70 s and there is still one element.
        write { stored(attempt.id).offlineTimelogElements.single().apply { started = DateTime.now().minusSeconds(70).toString(); ended = DateTime.now().minusSeconds(61).toString() } }
        assertTrue(repository.startHeartbeat(attempt).getOrThrow().spentTime >= 70_000)
        assertEquals(1, stored(attempt.id).offlineTimelogElements.size)

        // An end 150 s in the past is too long a gap, so the beat adds a second element.
        write { stored(attempt.id).offlineTimelogElements.single().ended = DateTime.now().minusSeconds(150).toString() }
        repository.heartbeat(attempt, null).getOrThrow()
        assertEquals(2, stored(attempt.id).offlineTimelogElements.size)
    }

    @Test
    fun `at the limit a beat closes the attempt with its timelog trimmed to the limit`() = runBlocking {
        // The limit is set to 15 s.
        val attempt = start().getOrThrow().copy(limits = AttemptLimits(maxTime = 15_000))
        // This element alone holds 10 s, under the limit. The beat is what carries the total past
        // 15 s.
        write { stored(attempt.id).offlineTimelogElements.add(RealmTimelogElement(DateTime.now().minusSeconds(50).toString(), DateTime.now().minusSeconds(40).toString())) }

        // The beat fails with MaxDurationReachedException, finishes the attempt, and cuts
        // globalTime to exactly 15_000 ms.
        assertTrue((repository.heartbeat(attempt, null) as Either.Second).value is MaxDurationReachedException)
        assertTrue(stored(attempt.id).finished)
        assertEquals(15_000L, stored(attempt.id).globalTime)
    }

    @Test
    fun `job 18 - progress is saved locally`() = runBlocking {
        val attempt = start().getOrThrow()

        // update writes the last played element and progress to the stored row.
        repository.update(attempt.copy(lastPlayedElementId = "q1", progress = 50)).getOrThrow()

        assertEquals(listOf("q1", 50), stored(attempt.id).run { listOf(lastPlayedElement, progress) })
    }

    @Test
    fun `job 19 - closing offline computes the result and moves the program on`() = runBlocking {
        val free = start().getOrThrow()
        // The beat gives the timelog an element, without which closing fails (see the last test).
        repository.heartbeat(free, null)
        // Without a program the result is FREE_ATTEMPT_MODULE and the mode becomes Revision. The
        // result is stored under its enum name.
        assertEquals(AttemptMode.Revision to AttemptEntity.Result.FREE_ATTEMPT_MODULE, repository.close(free).getOrThrow())
        assertEquals("FREE_ATTEMPT_MODULE", stored(free.id).result)

        val training = start("p1").getOrThrow()
        repository.heartbeat(training, null)
        // The training attempt on p1 does not pass, so the result is RETRY and the program stays
        // on module 0.
        assertEquals(AttemptMode.UnsuccessfulTrainingRevision to AttemptEntity.Result.RETRY, repository.close(training).getOrThrow())
        assertEquals(0, graph.programRepository.getProgramStatus("p1", "u1", Freshness.ANY)!!.currentModule)

        val retry = start("p1").getOrThrow()
        // Setting the current attempt lets heartbeatInteractor beat this attempt. Close later
        // reads the updated attempt back from the same place.
        graph.coursePlayerRepository.attempt = retry
        // A 1 s element, enough for p1's 1 s minimum duration.
        write { stored(retry.id).offlineTimelogElements.add(RealmTimelogElement(DateTime.now().minusSeconds(2).toString(), DateTime.now().minusSeconds(1).toString())) }
        graph.heartbeatInteractor(playOffline = true).execute()
        // The only question, q1, is answered correctly.
        graph.questionsRepository(playOffline = true).saveAnswer(retry, AnswerEntity("q1", AnswerEntity.Content.TrueFalse(true), isCorrect = true))
        // The retry passes, so the result is OFFLINE_ATTEMPT_MODULE_SUCCESS, the mode is Revision,
        // and the program moves to module 1.
        assertEquals(AttemptMode.Revision to AttemptEntity.Result.OFFLINE_ATTEMPT_MODULE_SUCCESS, repository.close(graph.coursePlayerRepository.attempt!!).getOrThrow())
        assertEquals(1, graph.programRepository.getProgramStatus("p1", "u1", Freshness.ANY)!!.currentModule)
    }

    @Test
    fun `closing with an empty timelog fails and leaves the attempt open`() = runBlocking {
        val attempt = start().getOrThrow()

        // With no beat the timelog is empty, so closing fails and the attempt stays unfinished.
        assertTrue(repository.close(attempt) is Either.Second)
        assertFalse(stored(attempt.id).finished)
    }
}
