/*
 * Separates the download messages (progress, a final message and debug reports) from the platform
 * code that posts them, so download logic only hands over titles, texts and counts.
 */
package com.m360.android.core.utils.notification

/**
 * The download notification, shared by every download.
 */
interface NotificationCenter {
    fun showDownloadProgressNotification(title: String, text: String, total: Int, current: Int, indeterminate: Boolean)

    fun showDownloadNotification(title: String, text: String)

    fun showDownloadDebugNotification(title: String, message: String)

    fun cancelDownloadNotification()
}
