/*
 * Checks the attempt repository against a local backend and the Realm store. It covers fetching
 * and caching attempts, falling back to the cache on failure, mapping stored results and answers,
 * course references, choosing the offline attempt to resume and updating its progress. Server data
 * is set up through serverAttempt, local data through storeLocal, and stored answers are read
 * straight from Realm.
 */
package com.m360.android.core.attempt

import com.m360.android.BackendTest
import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.attempt.core.entity.Attempt
import com.m360.android.core.attempt.core.entity.answer.GapCollectedAnswer
import com.m360.android.core.attempt.core.entity.answer.TFCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.api.entity.ApiQuestionResponse
import com.m360.android.core.attempt.data.api.entity.answer.ApiLinkerMcOrderCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiTFCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.RealmAttempt
import com.m360.android.core.attempt.data.realm.entity.answer.RealmCollectedAnswer
import com.m360.android.core.course.data.api.entity.ApiElementCollection
import com.m360.android.core.course.data.api.entity.ApiElementSummary
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.network.api.ApiErrorException
import com.m360.android.graph
import io.realm.Realm
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1 to 4: attempts from the server and the local store. */
@RunWith(RobolectricTestRunner::class)
class AttemptRepositoryTest : BackendTest() {
    /**
     * A getter, not a stored value, so each use reads the graph of the current test's app.
     */
    private val repository get() = graph.attemptRepository

    /**
     * Builds an attempt for course c1 by u1, at 40% progress, with sheet s1 followed by question
     * q1. It registers the attempt on the backend under its id, replacing any earlier one with
     * that id.
     */
    private fun serverAttempt(
        id: String,
        responses: List<ApiQuestionResponse> = emptyList(),
        result: ApiModuleResult? = null,
        program: String? = null,
    ) = ApiAttempt(
        id = id,
        course = "c1",
        program = program,
        author = "u1",
        elements = listOf(ApiElementSummary("s1", collection = ApiElementCollection.SHEETS), ApiElementSummary("q1", collection = ApiElementCollection.QUESTIONS)),
        progress = 40,
        responses = responses,
        result = result,
    ).also { backend.attempts[id] = it }

    /**
     * Looks up an answer in Realm by the id that RealmCollectedAnswer.createId builds from the
     * attempt and the element. Gives null when none was stored.
     */
    private fun storedAnswer(attemptId: String, elementId: String) = Realm.getDefaultInstance()
        .where(RealmCollectedAnswer::class.java)
        .equalTo("id", RealmCollectedAnswer.createId(attemptId, elementId))
        .findFirst()

    @Test
    fun `job 1 - an attempt is fetched, stored with its answers marked sent, then served from the cache`() {
        serverAttempt("a1", listOf(ApiQuestionResponse("q1", collectedAnswer = ApiTFCollectedAnswer(true), questionType = ApiQuestionType.TRUE_FALSE, success = true)))

        // A forced refresh reads from the server, and the repository stores the attempt with its
        // answers.
        val attempt = repository.getAttempt("a1", forceRefresh = true)!!

        assertEquals(40, attempt.progress)
        assertEquals(true, (attempt.responses.single().collectedAnswer as TFCollectedAnswer).answer)
        assertEquals("q1", storedAnswer("a1", "q1")!!.questionId)
        // An answer that came from the server counts as already sent.
        assertTrue(storedAnswer("a1", "q1")!!.isSent)
        // Comparing request counts before and after shows the unforced read is answered from the
        // cache, with no call to the server.
        val requests = backend.requests.size
        assertEquals("a1", repository.getAttempt("a1", forceRefresh = false)!!.id)
        assertEquals(requests, backend.requests.size)
    }

    @Test
    fun `getAttempt keeps the cached copy on a network failure and throws an API error`() {
        serverAttempt("a1")
        repository.getAttempt("a1", forceRefresh = true)

        try {
            // An unknown id makes the backend answer with the error attemptNotFound, which the
            // repository raises as ApiErrorException.
            repository.getAttempt("unknown", forceRefresh = true)
            // Reached only if nothing was thrown. An AssertionError is not an ApiErrorException,
            // so the catch below lets it through.
            throw AssertionError("ApiErrorException expected")
        } catch (e: ApiErrorException) {
            assertEquals("attemptNotFound", e.error.message)
        }
        // With the backend closed, a forced refresh cannot connect. a1 then comes from the cache,
        // and a2, never cached, gives null instead of throwing.
        backend.close()
        assertEquals("a1", repository.getAttempt("a1", forceRefresh = true)!!.id)
        assertNull(repository.getAttempt("a2", forceRefresh = true))
    }

    @Test
    fun `a stored result without a last played element takes the last element, and old answers go`() {
        // The first fetch stores an answer to q1. The second version of a1 has no responses but a
        // SUCCESS result.
        serverAttempt("a1", listOf(ApiQuestionResponse("q1", collectedAnswer = ApiTFCollectedAnswer(true), questionType = ApiQuestionType.TRUE_FALSE)))
        repository.getAttempt("a1", forceRefresh = true)
        serverAttempt("a1", result = ApiModuleResult.SUCCESS)

        val attempt = repository.getAttempt("a1", forceRefresh = true)!!

        // The server sent no last played element, so the result makes the repository take the last
        // element: q1, which comes after s1.
        assertEquals("q1", attempt.lastPlayedElement)
        assertTrue(attempt.isClosed)
        // The refetch removes the answer stored by the first fetch.
        assertNull(storedAnswer("a1", "q1"))
        serverAttempt("a2")
        // Without a result, lastPlayedElement stays null.
        assertNull(repository.getAttempt("a2", forceRefresh = true)!!.lastPlayedElement)
    }

    @Test
    fun `a gap answer sent as a number list reads back as gaps`() {
        // A GAP question whose answer arrives as the number list [1, 2] must read back as the gap
        // texts "1" and "2".
        serverAttempt("a1", listOf(ApiQuestionResponse("q1", collectedAnswer = ApiLinkerMcOrderCollectedAnswer(listOf(1, 2)), questionType = ApiQuestionType.GAP)))

        val answer = repository.getAttempt("a1", forceRefresh = true)!!.responses.single().collectedAnswer

        assertEquals(listOf("1", "2"), (answer as GapCollectedAnswer).answers)
    }

    @Test
    fun `job 2 - a course's attempt reference comes from the server, null when it has none`() {
        // Both attempts are for course c1; a0 has no program and a1 belongs to p1.
        serverAttempt("a0")
        serverAttempt("a1", program = "p1")

        val reference = repository.getCourseAttemptReference("c1")!!

        // The attempt without a program becomes the free attempt. The one with a program becomes
        // the program attempt and supplies programId.
        assertEquals("a0", reference.freeAttempt)
        assertEquals("a1", reference.attempt)
        assertEquals("p1", reference.programId)
        // With no attempt for c2 on the backend, the reference is null.
        assertNull(repository.getCourseAttemptReference("c2"))
    }

    /**
     * Writes an attempt for u1 and course c1 straight into Realm, with createdAt in milliseconds
     * so small numbers order the attempts. copyToRealmOrUpdate replaces an attempt with the same
     * id.
     */
    private fun storeLocal(id: String, createdAt: Long, program: String? = "p1", result: String? = null, finished: Boolean = false) {
        Realm.getDefaultInstance().executeTransaction {
            it.copyToRealmOrUpdate(RealmAttempt(id = id, createdAt = Date(createdAt), author = "u1", course = "c1", program = program, result = result, finished = finished))
        }
    }

    @Test
    fun `job 3 - the offline player attempt is the newest open offline one, else with replay the newest downloaded one`() {
        // Four local attempts from oldest to newest: two open offline ones, a finished offline
        // one, and a downloaded a9 with a result.
        storeLocal("offline_old", 1)
        storeLocal("offline_new", 2)
        storeLocal("offline_done", 3, finished = true)
        storeLocal("a9", 4, result = "SUCCESS")

        // The finished offline attempt is skipped, and the newest open one wins: offline_new at 2
        // over offline_old at 1.
        assertEquals("offline_new", repository.getOfflinePlayerAttempt("u1", "c1", "p1", canReplayModule = true)!!.id)
        // Both queries count all four attempts, whatever their state.
        assertEquals(4, repository.getCourseAttempts("c1", "u1").size)
        assertEquals(4, repository.getOfflineAttempts("p1", "u1").size)

        // Removes every attempt whose id starts with offline_, leaving a9, then a8 once it is
        // added.
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.where(RealmAttempt::class.java).like("id", "offline_*").findAll().deleteAllFromRealm()
        }
        storeLocal("a8", 3, result = "RETRY")
        // With no open offline attempt left and replay allowed, the newest downloaded attempt
        // wins: a9 at 4 over a8 at 3.
        assertEquals("a9", repository.getOfflinePlayerAttempt("u1", "c1", "p1", canReplayModule = true)!!.id)
        // Without replay there is no fallback to downloaded attempts, so the result is null.
        assertNull(repository.getOfflinePlayerAttempt("u1", "c1", "p1", canReplayModule = false))
        // A null program gives null even with replay, because every stored attempt belongs to p1.
        assertNull(repository.getOfflinePlayerAttempt("u1", "c1", null, canReplayModule = true))
    }

    @Test
    fun `job 4 - an offline attempt's progress is updated in the store and in the model`() {
        storeLocal("offline_1", 1)
        // offline_1 is still found with replay off, because it is an open offline attempt.
        val model = repository.getOfflinePlayerAttempt("u1", "c1", "p1", canReplayModule = false)

        // Moves the attempt to q1 at 80%. Both the stored copy and the model passed in must
        // change.
        repository.updateOfflineAttempt("offline_1", "q1", 80, model)

        assertEquals("q1", model!!.lastPlayedElement)
        assertEquals(80, model.progress)
        // Reading back from Realm shows the update was persisted, not only applied to the model.
        val stored: Attempt = repository.getCourseAttempts("c1", "u1").single()!!
        assertEquals("q1", stored.lastPlayedElement)
        assertEquals(80, stored.progress)
    }
}
