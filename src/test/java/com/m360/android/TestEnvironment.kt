/*
 * Shared fixtures for backend tests. startBackend resets stored state and starts a server; app and
 * graph read the Robolectric application; awaitUntil pumps the main looper. BackendTest runs
 * startBackend before each test and closes the server after it.
 */
package com.m360.android

import android.os.Looper
import com.m360.android.backend.ReplacementBackend
import com.m360.android.di.AppGraph
import com.m360.android.offline.download.downloadManager.DownloadManagerImpl
import io.realm.Realm
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts a replacement backend, points the app at it and empties the Realm store and the download
 * registry. Call before touching the graph.
 */
fun startBackend(): ReplacementBackend {
    // Clears every Realm object, so a test never sees data stored by an earlier one.
    Realm.getDefaultInstance().deleteAll()
    // The download registry is a process-wide singleton: each test's app gets its own.
    DownloadManagerImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    // The property is set only once the server is started, because its url comes from the started
    // server.
    return ReplacementBackend().start().also { System.setProperty(App.BACKEND_URL_PROPERTY, it.url) }
}

val app: App
    get() = RuntimeEnvironment.getApplication() as App

val graph: AppGraph
    get() = app.graph

/** Runs the main looper until condition holds, or fails after 10 s. */
fun awaitUntil(condition: () -> Boolean) {
    // The limit is 10 s of wall-clock time, measured in milliseconds from the first check.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Condition not met in time" }
        // Each round runs every due task on the main looper, then sleeps 10 ms so background work
        // can move on. That is at most about 1000 rounds.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A test against a replacement backend started before each test and stopped after it. */
abstract class BackendTest {
    /**
     * Set by startBackendBeforeTest, so it is ready in every test method and in helpers called
     * from one.
     */
    protected lateinit var backend: ReplacementBackend

    @Before
    fun startBackendBeforeTest() {
        backend = startBackend()
    }

    /**
     * Closing after each test frees the server, so the next test's startBackend starts a fresh
     * one.
     */
    @After
    fun stopBackendAfterTest() = backend.close()
}
