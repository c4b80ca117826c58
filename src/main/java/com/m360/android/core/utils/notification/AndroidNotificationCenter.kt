/*
 * Every show call goes through builder, which registers the low-importance channel and then posts
 * under a fixed id. Progress and final messages share DOWNLOAD_ID, so each one replaces the last,
 * and cancel removes whichever is showing. Debug reports use DEBUG_ID, so they sit beside the
 * download notification and this class never cancels them.
 */
package com.m360.android.core.utils.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.m360.android.R

/**
 * Posts the download notifications on one channel: one notification for progress and its end, one
 * for debug reports.
 */
class AndroidNotificationCenter(private val context: Context) : NotificationCenter {
    /**
     * The !! throws at construction if the system service lookup returns null.
     */
    private val manager = context.getSystemService(NotificationManager::class.java)!!

    /**
     * Marked ongoing so the user cannot swipe it away while progress runs; a later post under the
     * same id without that flag replaces it.
     */
    override fun showDownloadProgressNotification(title: String, text: String, total: Int, current: Int, indeterminate: Boolean) =
        manager.notify(DOWNLOAD_ID, builder(title, text).setProgress(total, current, indeterminate).setOngoing(true).build())

    override fun showDownloadNotification(title: String, text: String) = manager.notify(DOWNLOAD_ID, builder(title, text).build())

    /**
     * BigTextStyle shows the whole message when expanded rather than one truncated line.
     */
    override fun showDownloadDebugNotification(title: String, message: String) =
        manager.notify(DEBUG_ID, builder(title, message).setStyle(Notification.BigTextStyle().bigText(message)).build())

    override fun cancelDownloadNotification() = manager.cancel(DOWNLOAD_ID)

    private fun builder(title: String, text: String): Notification.Builder {
        // Creating a channel that already exists is allowed, so doing it before every post
        // guarantees the channel exists before the first notification needs it.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.title_downloading), NotificationManager.IMPORTANCE_LOW))
        return Notification.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.ic_dots).setContentTitle(title).setContentText(text)
    }

    private companion object {
        /**
         * Must match the id given to Notification.Builder; both uses read this one constant.
         */
        const val CHANNEL_ID = "downloads"
        const val DOWNLOAD_ID = 1
        const val DEBUG_ID = 2
    }
}
