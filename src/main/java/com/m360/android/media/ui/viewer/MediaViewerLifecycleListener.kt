/*
 * A single shared, settable listener slot through which a media viewer reports resume and pause.
 */
package com.m360.android.media.ui.viewer

/**
 * Told when a media viewer opened over the player comes back (resume) or leaves (pause).
 */
interface MediaViewerLifecycleListener {
    fun resume()

    fun pause()

    companion object {
        var instance: MediaViewerLifecycleListener? = null
    }
}
