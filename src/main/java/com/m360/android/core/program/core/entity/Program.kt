/*
 * runningState defaults to RUNNING, so a program read without that field counts as running.
 */
package com.m360.android.core.program.core.entity

/**
 * author is the id of the program's author. isDownloaded tells whether the program is kept for
 * offline play.
 */
data class Program(
    val id: String,
    val author: String,
    val mainMediaId: String? = null,
    val modules: List<Module> = emptyList(),
    val isDownloaded: Boolean = false,
    val runningState: RunningState = RunningState.RUNNING,
) {
    enum class RunningState {
        NOT_STARTED,
        RUNNING,
        ENDED,
    }
}
