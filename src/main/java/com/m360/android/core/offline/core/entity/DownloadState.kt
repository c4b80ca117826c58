/*
 * Download states. CachedProgramRepository only ever reports NOT_DOWNLOADED or DOWNLOADED.
 */
package com.m360.android.core.offline.core.entity

enum class DownloadState {
    NOT_DOWNLOADED,
    DOWNLOADING,
    DOWNLOADED,
}
