/*
 * Gives core code read access to debug switches, wherever they are stored.
 */
package com.m360.android.core.debug.core.boundary

interface DebugRepository {
    /**
     * True when running downloads are reported in a debug notification.
     */
    fun isDownloadLogEnabled(): Boolean
}
