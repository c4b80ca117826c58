package com.m360.android.core.program.core.entity

/**
 * A user's progress in a program: attemptIds maps a course id to the user's attempt at it, and
 * currentModule is the index of the module to play next.
 */
data class ProgramStatus(
    val attemptIds: Map<String, String> = emptyMap(),
    val currentModule: Int = 0,
    val isCompleted: Boolean = false,
    val isWaitingCorrection: Boolean = false,
)
