// Replaces the app's backend, which cannot be had here: a small HTTP server on 127.0.0.1, built on
// okhttp's MockWebServer, serving exactly the endpoints the app's Retrofit interfaces declare from an
// in-memory store its caller seeds. It does the work of each endpoint on that store. Sign-in is a
// plain stand-in: the SSO page issues a token for a known email, and the token signs that user in.
package com.m360.android.backend

import com.m360.android.core.account.data.api.entity.ApiAccountUser
import com.m360.android.core.account.data.api.entity.ApiLoginResponse
import com.m360.android.core.account.data.api.entity.ApiSsoLoginArgs
import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.api.entity.ApiQuestionResponse
import com.m360.android.core.attempt.data.api.entity.AttemptReferenceResponse
import com.m360.android.core.attempt.data.api.entity.answer.ApiAreaCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiGapCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiLinkerMcOrderCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiTFCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.online.AttemptHeartbeatResponse
import com.m360.android.core.attempt.data.api.entity.online.AttemptStartResponse
import com.m360.android.core.attempt.data.api.entity.online.CloseAttemptArgs
import com.m360.android.core.attempt.data.api.entity.online.CloseAttemptResponse
import com.m360.android.core.attempt.data.api.entity.online.HeartbeatArgs
import com.m360.android.core.attempt.data.api.entity.online.StartAttemptArgs
import com.m360.android.core.attempt.data.api.entity.online.UpdateAttemptArgs
import com.m360.android.core.attempt.data.api.entity.online.UpdateAttemptResponse
import com.m360.android.core.attempt.data.api.entity.online.answer.PostResponseBody
import com.m360.android.core.course.core.entity.Course
import com.m360.android.core.course.data.api.entity.ApiElementCollection
import com.m360.android.core.course.data.api.entity.ApiElementSummary
import com.m360.android.core.courseelement.data.api.entity.ApiMedia
import com.m360.android.core.courseelement.data.api.entity.ApiPoll
import com.m360.android.core.courseelement.data.api.entity.ApiQuestion
import com.m360.android.core.courseelement.data.api.entity.ApiSheet
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.courseelement.data.api.entity.correction.ApiLinkerCorrectionItem
import com.m360.android.core.courseelement.data.api.entity.correction.ApiOrderCorrectionItem
import com.m360.android.core.network.createMoshi
import com.m360.android.core.program.core.entity.ApiCourseMode
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.program.core.entity.ProgramRegistrationState
import com.m360.android.core.program.core.entity.ProgramStatus
import com.m360.android.core.program.data.api.entity.ApiProgramRegistration
import com.m360.android.core.user.core.entity.User
import java.io.Closeable
import java.net.InetAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class ReplacementBackend : Closeable {
    val moshi = createMoshi()
    private val server = MockWebServer()

    /** Accounts by the email they sign in with. */
    val accounts: MutableMap<String, ApiAccountUser> = ConcurrentHashMap()

    /** Emails whose user must choose a new password after signing in. */
    val passwordsToUpdate: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val issuedTokens: MutableMap<String, String> = ConcurrentHashMap()

    /** Attempts by id. */
    val attempts: MutableMap<String, ApiAttempt> = ConcurrentHashMap()

    /** Corrections of questions and of polls, by element id. */
    val questionCorrections: MutableMap<String, ApiCorrection> = ConcurrentHashMap()
    val pollCorrections: MutableMap<String, ApiCorrection> = ConcurrentHashMap()

    /** Course elements by id. */
    val medias: MutableMap<String, ApiMedia> = ConcurrentHashMap()
    val sheets: MutableMap<String, ApiSheet> = ConcurrentHashMap()
    val questions: MutableMap<String, ApiQuestion> = ConcurrentHashMap()
    val polls: MutableMap<String, ApiPoll> = ConcurrentHashMap()

    /** Programs, courses and users by id; statuses by program and user id; registrations by program. */
    val programs: MutableMap<String, Program> = ConcurrentHashMap()
    val programStatuses: MutableMap<Pair<String, String>, ProgramStatus> = ConcurrentHashMap()
    val registrations: MutableMap<String, ProgramRegistrationState> = ConcurrentHashMap()
    val courses: MutableMap<String, Course> = ConcurrentHashMap()
    val users: MutableMap<String, User> = ConcurrentHashMap()

    /** Groups by id, which have an image each. */
    val groups: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The file of each media, by media id, as downloads fetch it. */
    val mediaFiles: MutableMap<String, ByteArray> = ConcurrentHashMap()

    /** How long a media file's body takes to arrive (ms), as over a slow network. */
    @Volatile
    var mediaFileDelayMs = 0L

    /** The elements of each course, by course id. */
    val courseElements: MutableMap<String, List<ApiElementSummary>> = ConcurrentHashMap()

    /** The signed-in user, who plays the attempts started. Signing in sets it. */
    @Volatile
    var currentUserId: String? = null

    /** The heartbeat hash each attempt expects next, and when it last beat (ms). */
    private val heartbeats: MutableMap<String, Pair<String, Long>> = ConcurrentHashMap()

    /** Method and path, and body, of every request received, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    val bodies: MutableList<String> = CopyOnWriteArrayList()

    private val routes = mutableListOf<Route>()

    val url: String
        get() = "http://127.0.0.1:${server.port}"

    init {
        route("GET", "/sso") { request, _ -> ssoPage(request) }
        route("POST", "/api/auth/sso") { request, _ -> login(body(request, ApiSsoLoginArgs::class.java).token) }
        route("GET", "/api/attempts/course/{}") { _, (courseId) -> attemptReference(courseId) }
        route("POST", "/api/attempts") { request, _ -> startAttempt(body(request, StartAttemptArgs::class.java)) }
        route("POST", "/api/attempts/{}/heartbeat/start") { _, (id) -> heartbeat(id, null) }
        route("POST", "/api/attempts/{}/heartbeat") { request, (id) -> heartbeat(id, body(request, HeartbeatArgs::class.java).hash) }
        route("PUT", "/api/attempts/{}") { request, (id) -> updateAttempt(id, body(request, UpdateAttemptArgs::class.java)) }
        route("POST", "/api/attempts/{}/close") { request, (id) -> closeAttempt(id, body(request, CloseAttemptArgs::class.java)) }
        route("GET", "/api/attempts/{}") { _, (id) -> attempts[id]?.let { ok(it, ApiAttempt::class.java) } ?: error(404, "attemptNotFound") }
        route("GET", "/api/medias/{}") { _, (id) -> element(medias[id], ApiMedia::class.java) }
        route("GET", "/api/sheets/{}") { _, (id) -> element(sheets[id], ApiSheet::class.java) }
        route("GET", "/api/questions/{}") { _, (id) -> element(questions[id], ApiQuestion::class.java) }
        route("GET", "/api/polls/{}") { _, (id) -> element(polls[id], ApiPoll::class.java) }
        route("GET", "/api/programs/{}") { _, (id) -> element(programs[id], Program::class.java) }
        route("GET", "/api/programs/{}/status") { request, (id) ->
            element(programStatuses[id to request.requestUrl!!.queryParameter("user")], ProgramStatus::class.java)
        }
        route("GET", "/api/programs/{}/registration") { _, (id) ->
            element(registrations[id]?.let(::ApiProgramRegistration), ApiProgramRegistration::class.java)
        }
        route("GET", "/api/courses/{}") { _, (id) -> element(courses[id], Course::class.java) }
        route("GET", "/api/users/{}") { _, (id) -> element(users[id], User::class.java) }
        route("POST", "/api/questions/{}/responses") { request, (id) -> answer(id, isPoll = false, body(request, PostResponseBody::class.java)) }
        route("POST", "/api/polls/{}/responses") { request, (id) -> answer(id, isPoll = true, body(request, PostResponseBody::class.java)) }
        route("GET", "/api/medias/user/{}") { _, (id) -> image(id in users) }
        route("GET", "/api/medias/user/{}/banner") { _, (id) -> image(id in users) }
        route("GET", "/api/medias/group/{}") { _, (id) -> image(id in groups) }
        route("GET", "/api/medias/get/images/{}") { _, (id) -> image(id in medias) }
        route("GET", "/api/medias/get/videos/{}/thumbnail") { _, (id) -> image(id in medias) }
        route("GET", "/api/medias/get/slideshow/{}") { _, (id) -> image(id in medias) }
        route("GET", "/api/medias/proxy/{}/{}") { _, (_, id) -> file(id) }
        route("GET", "/api/medias/proxy/{}/{}/pdf") { _, (_, id) -> file(id) }
        route("HEAD", "/api/medias/proxy/{}/{}") { _, (_, id) -> fileHeaders(id) }
        route("HEAD", "/api/medias/proxy/{}/{}/pdf") { _, (_, id) -> fileHeaders(id) }
        route("GET", "/api/courses/{}/elements") { _, (id) ->
            courseElements[id]?.let { ok(it, List::class.java) } ?: error(404, "courseNotFound")
        }
        route("GET", "/api/questions/{}/correction") { _, (id) -> correction(questionCorrections[id]) }
        route("GET", "/api/polls/{}/correction") { _, (id) -> correction(pollCorrections[id]) }
    }

    fun start() = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += "${request.method} ${request.path}"
                bodies += request.body.clone().readUtf8()
                val path = request.requestUrl!!.encodedPath
                return routes.firstNotNullOfOrNull { route -> route.match(request.method!!, path)?.let { route.handle(request, it) } }
                    ?: error(404, "notFound")
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /** A token signing in the account of email, as its SSO page would issue it. */
    fun issueSsoToken(email: String): String {
        require(email in accounts) { "No account for $email" }
        return UUID.randomUUID().toString().also { issuedTokens[it] = email }
    }

    /** Adds the accounts of a seed file. */
    fun seed(json: String) = apply {
        moshi.adapter(Seed::class.java).fromJson(json)!!.accounts.forEach { account ->
            accounts[account.email] = account.user
            if (account.mustUpdatePassword) passwordsToUpdate += account.email
        }
    }

    override fun close() = server.shutdown()

    internal fun route(method: String, pattern: String, handle: (RecordedRequest, List<String>) -> MockResponse) {
        routes += Route(method, Regex(pattern.replace("{}", "([^/]+)")), handle)
    }

    internal fun <T> ok(value: T, type: Class<T>): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json").setBody(moshi.adapter(type).toJson(value))

    internal fun error(code: Int, message: String): MockResponse =
        MockResponse().setResponseCode(code).setBody("""{"message":"$message"}""")

    internal fun <T> body(request: RecordedRequest, type: Class<T>): T = moshi.adapter(type).fromJson(request.body.readUtf8())!!

    private fun ssoPage(request: RecordedRequest): MockResponse {
        val email = request.requestUrl!!.queryParameter("email").orEmpty()
        if (email !in accounts) return error(404, "unknownAccount")
        val callback = "$url/sso/callback?token=${issueSsoToken(email)}"
        return MockResponse().setHeader("Content-Type", "text/html")
            .setBody("<html><body><a href=\"$callback\">Continue as $email</a></body></html>")
    }

    private fun login(token: String): MockResponse {
        val email = issuedTokens.remove(token) ?: return error(401, "invalidToken")
        currentUserId = accounts.getValue(email).id
        return ok(ApiLoginResponse(accounts.getValue(email), email in passwordsToUpdate), ApiLoginResponse::class.java)
    }

    /**
     * The course's latest attempt outside a program as the free attempt, and its latest attempt in a
     * program with that program.
     */
    private fun attemptReference(courseId: String): MockResponse {
        val courseAttempts = attempts.values.filter { it.course == courseId }
        if (courseAttempts.isEmpty()) return error(404, "attemptNotFound")
        val inProgram = courseAttempts.lastOrNull { it.program != null }
        val reference = AttemptReferenceResponse(
            freeAttempt = courseAttempts.lastOrNull { it.program == null }?.id,
            programId = inProgram?.program,
            attempt = inProgram?.id,
        )
        return ok(reference, AttemptReferenceResponse::class.java)
    }

    private fun startAttempt(args: StartAttemptArgs): MockResponse {
        val userId = currentUserId ?: return error(401, "notSignedIn")
        args.programSession?.let { programId ->
            val program = programs[programId] ?: return error(403, "notMemberOfProgramSession")
            if (program.runningState == Program.RunningState.ENDED) return error(403, "programFinished")
            if (programStatuses[programId to userId]?.isCompleted == true) return error(403, "alreadyCompletedProgram")
        }
        val id = UUID.randomUUID().toString()
        attempts[id] = ApiAttempt(id, args.course, args.programSession, userId, elements = courseElements[args.course].orEmpty())
        return ok(AttemptStartResponse(id), AttemptStartResponse::class.java)
    }

    /**
     * Adds the time elapsed since the attempt's last beat and gives a new hash; a beat sending
     * another hash than the last one given comes from another device.
     */
    private fun heartbeat(attemptId: String, hash: String?): MockResponse {
        val attempt = attempts[attemptId] ?: return error(404, "attemptNotFound")
        if (attempt.result != null) return error(403, "attemptCompletedElsewhere")
        val now = System.currentTimeMillis()
        val elapsed = if (hash == null) {
            0L
        } else {
            val (expected, lastBeat) = heartbeats[attemptId] ?: return error(403, "attemptInProgressElsewhere")
            if (hash != expected) return error(403, "attemptInProgressElsewhere")
            now - lastBeat
        }
        val newHash = UUID.randomUUID().toString()
        heartbeats[attemptId] = newHash to now
        val updated = attempt.copy(globalTime = (attempt.globalTime ?: 0L) + elapsed)
        attempts[attemptId] = updated
        return ok(AttemptHeartbeatResponse(updated.globalTime!!, newHash), AttemptHeartbeatResponse::class.java)
    }

    /** Keeps the last element played; the progress is the share of elements played up to it. */
    private fun updateAttempt(attemptId: String, args: UpdateAttemptArgs): MockResponse {
        val attempt = attempts[attemptId] ?: return error(404, "attemptNotFound")
        val index = attempt.elements.indexOfFirst { it.id == args.lastPlayedElement }
        if (index < 0) return error(400, "unknownElement")
        val progress = (index + 1) * 100 / attempt.elements.size
        attempts[attemptId] = attempt.copy(lastPlayedElement = args.lastPlayedElement, progress = progress)
        return ok(UpdateAttemptResponse(progress), UpdateAttemptResponse::class.java)
    }

    /**
     * Outside a program an attempt gets no result. In a program it succeeds when finished with a
     * score, the share in percent of its questions answered right, reaching the module's threshold;
     * else a training may be retried and any other fails. A success moves the program status on.
     */
    private fun closeAttempt(attemptId: String, args: CloseAttemptArgs): MockResponse {
        val attempt = attempts[attemptId] ?: return error(404, "attemptNotFound")
        val programId = attempt.program
        if (!args.programSession || programId == null) {
            attempts[attemptId] = attempt.copy(result = ApiModuleResult.FREE_ATTEMPT_MODULE)
            return ok(CloseAttemptResponse(), CloseAttemptResponse::class.java)
        }
        val module = programs[programId]?.modules?.firstOrNull { it.course == attempt.course }
        val questionCount = attempt.elements.count { it.collection == ApiElementCollection.QUESTIONS }
        val score = if (questionCount == 0) 100 else attempt.responses.count { it.success == true } * 100 / questionCount
        val result = when {
            args.finished && score >= (module?.minScoreForSuccess ?: 0) -> ApiModuleResult.SUCCESS
            module?.mode == ApiCourseMode.TRAINING -> ApiModuleResult.RETRY
            else -> ApiModuleResult.FAILED
        }
        attempts[attemptId] = attempt.copy(result = result)
        val status = programStatuses[programId to attempt.author] ?: ProgramStatus()
        val moduleIndex = programs[programId]?.modules?.indexOf(module) ?: -1
        programStatuses[programId to attempt.author] = status.copy(
            attemptIds = status.attemptIds + (attempt.course to attemptId),
            currentModule = if (result == ApiModuleResult.SUCCESS && moduleIndex == status.currentModule) moduleIndex + 1 else status.currentModule,
        )
        return ok(CloseAttemptResponse(result), CloseAttemptResponse::class.java)
    }

    /**
     * Keeps the answer in its attempt and returns the element's correction with the answer's grade.
     * A question may be answered only once every question before it in the course is.
     */
    private fun answer(elementId: String, isPoll: Boolean, body: PostResponseBody): MockResponse {
        val attempt = attempts[body.attempt] ?: return error(404, "attemptNotFound")
        val answered = attempt.responses.mapNotNull { it.questionId ?: it.pollId }.toSet()
        val previous = attempt.elements.takeWhile { it.id != elementId }
        if (previous.any { it.collection == ApiElementCollection.QUESTIONS && it.id !in answered }) return error(400, "missingAnswer")
        val answer = moshi.adapter(ApiCollectedAnswer::class.java).fromJsonValue(body.self)
        val correction = (if (isPoll) pollCorrections[elementId] else questionCorrections[elementId]) ?: ApiCorrection()
        val success = if (isPoll) null else grade(answer, correction)
        val response = ApiQuestionResponse(
            questionId = elementId.takeUnless { isPoll },
            pollId = elementId.takeIf { isPoll },
            collectedAnswer = answer,
            questionType = (if (isPoll) polls[elementId]?.questionType else questions[elementId]?.questionType),
            success = success,
            attempt = attempt.id,
        )
        attempts[attempt.id] = attempt.copy(responses = attempt.responses.filter { (it.questionId ?: it.pollId) != elementId } + response)
        return ok(correction.copy(success = success), ApiCorrection::class.java)
    }

    /** Null when the correction grades nothing automatically (open questions). */
    private fun grade(answer: ApiCollectedAnswer?, correction: ApiCorrection): Boolean? {
        val numbers = (answer as? ApiLinkerMcOrderCollectedAnswer)?.list?.map { it.toInt() }
        val items = correction.linkerOrOrderCorrection
        return when {
            correction.booleanCorrection != null -> (answer as? ApiTFCollectedAnswer)?.answer == correction.booleanCorrection
            correction.mcCorrection != null -> numbers?.sorted() == correction.mcCorrection!!.sorted()
            items != null -> numbers == items.map { (it as? ApiLinkerCorrectionItem)?.value ?: (it as ApiOrderCorrectionItem).index }
            correction.gapsCorrection != null -> {
                val gaps = (answer as? ApiGapCollectedAnswer)?.list.orEmpty()
                gaps.size == correction.gapsCorrection!!.size && gaps.zip(correction.gapsCorrection!!).all { (gap, solution) ->
                    (listOfNotNull(solution.text) + solution.alternativeSolutions).any { it.trim().equals(gap.trim(), ignoreCase = true) }
                }
            }
            correction.areaCorrection != null -> (answer as? ApiAreaCollectedAnswer)?.let { point ->
                correction.areaCorrection!!.any { point.x in it.x..(it.x + it.width) && point.y in it.y..(it.y + it.height) }
            } ?: false
            else -> null
        }
    }

    private fun ApiAttempt.copy(
        globalTime: Long? = this.globalTime,
        lastPlayedElement: String? = this.lastPlayedElement,
        progress: Int? = this.progress,
        responses: List<ApiQuestionResponse> = this.responses,
        result: ApiModuleResult? = this.result,
    ) = ApiAttempt(id, course, program, author, modifiedAt, elements, progress, globalTime, lastPlayedElement, responses, result)

    /** The image of a stored user, group or media: a placeholder, one pixel. */
    private fun image(isStored: Boolean) =
        if (isStored) MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(PLACEHOLDER_PNG)) else error(404, "mediaNotFound")

    private fun file(mediaId: String) =
        mediaFiles[mediaId]?.let { MockResponse().setBody(Buffer().write(it)).setBodyDelay(mediaFileDelayMs, TimeUnit.MILLISECONDS) }
            ?: error(404, "mediaNotFound")

    private fun fileHeaders(mediaId: String) =
        MockResponse().apply { mediaFiles[mediaId]?.let { setHeader("Content-Length", it.size) } ?: setResponseCode(404) }

    private fun <T> element(element: T?, type: Class<T>) = element?.let { ok(it, type) } ?: error(404, "elementNotFound")

    private fun correction(correction: ApiCorrection?) =
        correction?.let { ok(it, ApiCorrection::class.java) } ?: error(404, "correctionNotFound")

    internal class Route(
        private val method: String,
        private val path: Regex,
        val handle: (RecordedRequest, List<String>) -> MockResponse,
    ) {
        fun match(method: String, path: String): List<String>? =
            if (method == this.method) this.path.matchEntire(path)?.groupValues?.drop(1) else null
    }

    private companion object {
        val PLACEHOLDER_PNG: ByteArray = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==",
        )
    }

    class Seed(val accounts: List<SeedAccount> = emptyList())

    class SeedAccount(val email: String, val user: ApiAccountUser, val mustUpdatePassword: Boolean = false)
}
