/*
 * Counts the time a learner spends in the course player and keeps it in line with the server. A
 * job ticks every 100 ms and adds to a local counter while the player is resumed. A heartbeat goes
 * through HeartbeatInteractor on each resume or pause from the lifecycle or the media viewer, and
 * while resumed on ticks at least a minute after the last heartbeat or once the counter reaches
 * the server's maximum. A successful heartbeat replaces the local counter and the maximum with the
 * server's values. start must come before anything else runs, and stop detaches everything start
 * attached.
 */
package com.m360.android.player.courseplayer.ui.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.m360.android.media.ui.viewer.MediaViewerLifecycleListener
import com.m360.android.player.courseplayer.core.interactor.HeartbeatInteractor
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Heartbeater @Inject constructor(
    @Named("activityScope")
    uiScope: CoroutineScope,
    private val lifecycle: Lifecycle,
    private val heartbeatInteractor: HeartbeatInteractor
) : LifecycleObserver, CoroutineScope by uiScope {

    interface Listener {
        fun onSpentTime(spentTime: Long)

        fun onError(error: HeartbeatInteractor.Error)
    }

    private var isPaused = true
    /**
     * Every assignment notifies all listeners, which happens every 100 ms while resumed as well as
     * after each successful heartbeat.
     */
    private var spentTime: Long = 0L
        set(value) {
            field = value
            listeners.forEach { it.onSpentTime(field) }
        }

    /**
     * Set when a heartbeat request begins, not when it completes, so the one-minute interval
     * counts from the start of the request.
     */
    private var lastHeartbeat: Long = 0L
    /**
     * No maximum applies until the first successful heartbeat supplies one.
     */
    private var maxTime: Long = Long.MAX_VALUE
    private var tickJob: Job? = null
    private val listeners: MutableList<Listener> = mutableListOf()

    private val mediaViewerLifecycleListener = object : MediaViewerLifecycleListener {
        override fun resume() {
            this@Heartbeater.resume()
        }

        override fun pause() {
            this@Heartbeater.pause()
        }
    }

    /**
     * Starts counting the time spent
     */
    fun start(listener: Listener) {
        // Replaces the shared media viewer listener, so media viewer pause and resume events drive
        // this instance until stop clears it.
        MediaViewerLifecycleListener.instance = mediaViewerLifecycleListener
        listeners.add(listener)
        lifecycle.addObserver(this)
        tickJob = startTickingJob()
    }

    /**
     * Resumes counting the time spent
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        isPaused = false
        heartbeat()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        isPaused = true
        heartbeat()
    }

    /**
     * Stops counting the time spent
     */
    fun stop(listener: Listener) {
        MediaViewerLifecycleListener.instance = null
        isPaused = true
        listeners.remove(listener)
        lifecycle.removeObserver(this)
        // Only the ticking job is cancelled; heartbeat coroutines already launched still run to
        // completion.
        tickJob?.cancel()
    }

    private fun heartbeat() = launch {
        lastHeartbeat = System.currentTimeMillis()
        when (val response = heartbeatInteractor.execute()) {
            is HeartbeatInteractor.Response.Failure -> {
                listeners.forEach { it.onError(response.error) }
            }
            is HeartbeatInteractor.Response.Success -> {
                spentTime = response.spentTime
                maxTime = response.maxTime
            }
        }
    }

    private fun startTickingJob(): Job {
        return launch {
            while (true) {
                tick()
                delay(INTERVAL)
            }
        }
    }

    private fun tick() {
        // only count time while not paused
        if (isPaused) {
            return
        }

        // For example, a counter at 59,900 becomes 60,000 on this tick.
        spentTime += INTERVAL

        if (isHeartbeatNeeded()) {
            heartbeat()
        }
    }

    private fun isHeartbeatNeeded(): Boolean {
        // With maxTime at 300,000, once spentTime reaches it every resumed tick sends a heartbeat,
        // about ten a second, until the server returns new values.
        return System.currentTimeMillis() - lastHeartbeat >= HEARTBEAT_INTERVAL || spentTime >= maxTime
    }

    companion object {
        private const val INTERVAL = 100L
        /**
         * In milliseconds, so this is one minute measured by the wall clock.
         */
        private const val HEARTBEAT_INTERVAL = 60_000
    }
}
