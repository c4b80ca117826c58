/*
 * Exercises the course element repository against the fake backend from BackendTest, checking that
 * elements are fetched by type, written to the Realm store and then served from it while fresh.
 * setUp seeds the backend maps before each test. The helpers fetchQuestion and storedRow are the
 * two ways the tests touch the repository: the first reads through the graph, and the second edits
 * the stored row directly to age it or flag it. Tests count backend.requests to tell a network hit
 * from a cache hit, so every call before a count assertion matters.
 */
package com.m360.android.core.courseelement

import com.m360.android.BackendTest
import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.courseelement.core.entity.ApiOpenModeType
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.courseelement.core.entity.Question
import com.m360.android.core.courseelement.core.interactor.LoadMediaInteractor
import com.m360.android.core.courseelement.data.api.entity.ApiImageDetailed
import com.m360.android.core.courseelement.data.api.entity.ApiMedia
import com.m360.android.core.courseelement.data.api.entity.ApiPoll
import com.m360.android.core.courseelement.data.api.entity.ApiQuestion
import com.m360.android.core.courseelement.data.api.entity.ApiSheet
import com.m360.android.core.courseelement.data.realm.entity.RealmCourseElement
import com.m360.android.core.network.api.ApiErrorException
import com.m360.android.core.utils.Freshness
import com.m360.android.graph
import com.m360.mobile.util.Either
import com.m360.mobile.util.getOrThrow
import io.realm.Realm
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 8 to 10: course elements and medias, cache first. */
@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class CourseElementRepositoryTest : BackendTest() {
    /**
     * A getter rather than a stored value, so each access reads the repository from the graph as
     * it stands at that moment.
     */
    private val repository get() = graph.courseElementRepository

    @Before
    fun setUp() {
        // Question q1 serves every test; its two answers are what job 8 compares after the round
        // trip through the store.
        backend.questions["q1"] = ApiQuestion("q1", name = "Pick", questionType = ApiQuestionType.SINGLE_SELECTION, multiChoiceAnswers = listOf("a", "b"))
        // The server answers a request for media "a" with its translation "b".
        backend.medias["a"] = ApiMedia("b", company = "c", mediaType = ApiMedia360Type.IMAGE)
    }

    /**
     * Wraps the Duration overload of getCourseElement for question q1 in course c1, so tests
     * differ only in the freshness window they pass.
     */
    private fun fetchQuestion(freshness: org.joda.time.Duration) =
        repository.getCourseElement(CourseElementType.QUESTIONS, "q1", "c1", freshness)

    /**
     * Runs change on the first stored row with this id inside a Realm write transaction; the !!
     * throws if the element was never stored, so a fetch must come first.
     */
    private fun storedRow(id: String, change: RealmCourseElement.() -> Unit) = Realm.getDefaultInstance().executeTransaction {
        it.where(RealmCourseElement::class.java).equalTo("id", id).findFirst()!!.change()
    }

    @Test
    fun `job 8 - an element is fetched by type, stored, then served from the cache while fresh`() {
        // The store starts empty, so this first fetch goes to the backend; the cast fails the test
        // if the mapped element is not a Question.
        val question = fetchQuestion(Freshness.DEFAULT).getOrThrow() as Question
        assertEquals(listOf("a", "b"), question.multiChoiceAnswers)
        // The course id travels as a query parameter of the element request.
        assertTrue("GET /api/questions/q1?course=c1" in backend.requests)

        // Snapshot of the request count; the next two reads, one through each overload, must both
        // be answered from the store and add no request.
        val requests = backend.requests.size
        assertEquals(question, fetchQuestion(Freshness.DEFAULT).getOrThrow())
        assertEquals(question, repository.getCourseElement(CourseElementType.QUESTIONS, "q1", "c1", false))
        assertEquals(requests, backend.requests.size)

        // Backdating syncedAt by two days puts the row outside the DEFAULT window, so the next
        // fetch goes out again and adds exactly one request.
        storedRow("q1") { syncedAt = DateTime.now().minusDays(2).millis }
        fetchQuestion(Freshness.DEFAULT)
        assertEquals(requests + 1, backend.requests.size)
    }

    @Test
    fun `a failed fetch is a failure and leaves the cache untouched`() {
        val question = fetchQuestion(Freshness.DEFAULT).getOrThrow()
        // With the backend map cleared, the next request fails with an API error.
        backend.questions.clear()

        // NOW forces a network attempt even though the stored row is still fresh.
        val refreshed = fetchQuestion(Freshness.NOW)

        // A failure comes back as Either.Second holding the exception; the cast fails the test if
        // a success was returned.
        assertTrue((refreshed as Either.Second).value is ApiErrorException)
        assertEquals(question, repository.getCachedCourseElement("q1").getOrThrow())
    }

    @Test
    fun `a media is stored under the requested id, and a cached non-media is a miss`() {
        // The backend answers for "a" with a media whose id is "b"; the repository keeps "a" as
        // the id and moves "b" into translatedMediaId.
        val media = repository.getMedia("a", Freshness.NOW).getOrThrow()

        assertEquals("a", media.id)
        assertEquals("b", media.translatedMediaId)
        assertEquals(CourseElementType.MEDIAS, media.courseElementType)
        assertEquals(media, repository.getMediaObject("a", false))
        // Stores q1 as a question. Asking for q1 as a media with ANY freshness must not return
        // that row: the repository goes to the backend instead, which has no such media, so the
        // result is a failure.
        fetchQuestion(Freshness.DEFAULT)
        assertTrue(repository.getMedia("q1", Freshness.ANY) is Either.Second)
        assertTrue("GET /api/medias/q1" in backend.requests)
    }

    @Test
    fun `job 9 - saved dependencies replace the list, and a later store keeps them and the download flag`() {
        fetchQuestion(Freshness.DEFAULT)
        // The second call replaces the first: after m1,m2 and then m3, only m3 remains.
        repository.saveDependencies("q1", setOf("m1", "m2"))
        repository.saveDependencies("q1", setOf("m3"))
        // isDownloaded is set only in the store and is never sent by the backend, so the refetch
        // below must carry it over.
        storedRow("q1") { isDownloaded = true }

        // NOW forces a fresh store of q1; the local dependency list and download flag must survive
        // it.
        val refreshed = fetchQuestion(Freshness.NOW).getOrThrow()

        assertEquals(listOf("m3"), refreshed.dependentMedia)
        assertTrue(refreshed.isDownloaded)
        assertEquals(listOf("m3"), repository.getCachedCourseElement("q1").getOrThrow().dependentMedia)
    }

    @Test
    fun `every element kind reads back from the store as it was mapped from the server`() {
        // A fixed instant, so modifiedAt compares equal after the round trip through the store.
        val modifiedAt = DateTime.parse("2024-05-01T10:00:00.000Z")
        backend.sheets["s1"] = ApiSheet("s1", "u1", "Intro", modifiedAt, "m1", "<p>Hi</p>")
        backend.polls["p1"] = ApiPoll("p1", name = "Vote", questionType = ApiQuestionType.POLL_OPEN, openMode = ApiOpenModeType.BOTH)
        // Fills many optional question fields, so each one has to survive being mapped into the
        // store and read back.
        backend.questions["q2"] = ApiQuestion(
            "q2", author = "u1", questionType = ApiQuestionType.AREA, order = true, isYesNoQuestion = true, gapQuestionText = "a [] b",
            linkerList1 = listOf("x"), linkerList2 = listOf("y"), orderList = listOf("1", "2"), image = ApiImageDetailed("i1", width = 10, height = 20),
        )
        backend.medias["v1"] = ApiMedia(
            "v1", name = "Clip", modifiedAt = modifiedAt, company = "c", mediaType = ApiMedia360Type.VIDEO, self = "s", extension = "mp4",
            videoStartTime = 3, videoEndTime = 9, thumbnail = "t", url = "u", bitrateMobile = "b", convertedToPdf = true, formats = listOf("hd"),
        )
        // NOW forces a fetch and a store for each of the four element types in turn.
        val fetched = listOf(
            CourseElementType.SHEETS to "s1", CourseElementType.POLLS to "p1", CourseElementType.QUESTIONS to "q2", CourseElementType.MEDIAS to "v1",
        ).map { (type, id) -> repository.getCourseElement(type, id, "c1", Freshness.NOW).getOrThrow() }

        val cached = fetched.map { repository.getCachedCourseElement(it.id).getOrThrow() }

        // Questions are compared with image set to null, and their image is checked below by id,
        // width and height; other kinds are compared whole.
        assertEquals(fetched.map { (it as? Question)?.copy(image = null) ?: it }, cached.map { (it as? Question)?.copy(image = null) ?: it })
        assertEquals(CourseElementType.POLLS, cached[1].courseElementType)
        assertEquals(listOf("i1", 10, 20), (cached[2] as Question).image!!.run { listOf(id, width, height) })
        // formats is checked on the fetched media only, not on the cached one.
        assertEquals(listOf("hd"), (fetched[3] as Media).formats)
    }

    @Test
    fun `job 10 - loading a media for display gives it, or the failure`() = runBlocking {
        // load is suspending, hence runBlocking around the test; "zzz" is not seeded, so its load
        // must give a Failure carrying the API error.
        val interactor = graph.loadMediaInteractor

        assertEquals("a", (interactor.load("a") as LoadMediaInteractor.Response.Success).media.id)
        assertTrue((interactor.load("zzz") as LoadMediaInteractor.Response.Failure).exception is ApiErrorException)
    }

}
