/*
 * A module's state for the user, as DetailedModule.status holds it.
 */
package com.m360.android.core.program.core.entity

enum class ModuleStatus {
    BLOCKED,
    REPLAYABLE,
    PROGRAM_ENDED,
    WAITING_CORRECTION,
    WAITING_PREV_MODULE_CORRECTION,
    WAITING_ASSESSMENT,
    WAITING_EMAIL,
    NOT_STARTED,
    PLAYABLE,
}
