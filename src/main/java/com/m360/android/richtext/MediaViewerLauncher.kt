/*
 * Each method takes the Context to launch from; callers choose by holding an id or a URL.
 */
package com.m360.android.richtext

import android.content.Context

/**
 * Opens the viewer of a media found by its id, or of an image at a URL.
 */
interface MediaViewerLauncher {
    fun launchMediaViewerById(context: Context, id: String)

    fun launchMediaViewerByUrl(context: Context, url: String)
}
