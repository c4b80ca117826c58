/*
 * Reads debug switches from SharedPreferences. Download logging stays off until true is stored
 * under KEY_DOWNLOAD_LOG.
 */
package com.m360.android.core.debug.data

import android.content.SharedPreferences
import com.m360.android.core.debug.core.boundary.DebugRepository

/**
 * Debug switches kept in the app's preferences.
 */
class PreferencesDebugRepository(private val preferences: SharedPreferences) : DebugRepository {
    override fun isDownloadLogEnabled(): Boolean = preferences.getBoolean(KEY_DOWNLOAD_LOG, false)

    companion object {
        // Public, so code that writes the switch can use the same key. getBoolean throws if a
        // non-boolean is stored under it.
        const val KEY_DOWNLOAD_LOG = "download_log_enabled"
    }
}
