// Replaces the app's backend, which cannot be had here: a small HTTP server on 127.0.0.1, built on
// okhttp's MockWebServer, serving exactly the endpoints the app's Retrofit interfaces declare from an
// in-memory store its caller seeds. It does the work of each endpoint on that store. Sign-in is a
// plain stand-in: the SSO page issues a token for a known email, and the token signs that user in.
package com.m360.android.backend

import com.m360.android.core.account.data.api.entity.ApiAccountUser
import com.m360.android.core.account.data.api.entity.ApiLoginResponse
import com.m360.android.core.account.data.api.entity.ApiSsoLoginArgs
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.api.entity.AttemptReferenceResponse
import com.m360.android.core.course.core.entity.Course
import com.m360.android.core.courseelement.data.api.entity.ApiMedia
import com.m360.android.core.courseelement.data.api.entity.ApiPoll
import com.m360.android.core.courseelement.data.api.entity.ApiQuestion
import com.m360.android.core.courseelement.data.api.entity.ApiSheet
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.network.createMoshi
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.program.core.entity.ProgramRegistrationState
import com.m360.android.core.program.core.entity.ProgramStatus
import com.m360.android.core.program.data.api.entity.ApiProgramRegistration
import com.m360.android.core.user.core.entity.User
import java.io.Closeable
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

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

    /** Method and path of every request received, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    private val routes = mutableListOf<Route>()

    val url: String
        get() = "http://127.0.0.1:${server.port}"

    init {
        route("GET", "/sso") { request, _ -> ssoPage(request) }
        route("POST", "/api/auth/sso") { request, _ -> login(body(request, ApiSsoLoginArgs::class.java).token) }
        route("GET", "/api/attempts/course/{}") { _, (courseId) -> attemptReference(courseId) }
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
        route("GET", "/api/questions/{}/correction") { _, (id) -> correction(questionCorrections[id]) }
        route("GET", "/api/polls/{}/correction") { _, (id) -> correction(pollCorrections[id]) }
    }

    fun start() = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += "${request.method} ${request.path}"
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

    class Seed(val accounts: List<SeedAccount> = emptyList())

    class SeedAccount(val email: String, val user: ApiAccountUser, val mustUpdatePassword: Boolean = false)
}
