/*
 * Kinds of stored answer. RealmCollectedAnswer keeps them by name, so renaming a value makes
 * answers already stored under the old name unreadable.
 */
package com.m360.android.core.attempt.core.entity.answer

/**
 * MC_LINKER_ORDER and SCREENCAST_VIDEO_PITCH are the types of a shared-list or shared-media answer
 * stored without its precise type.
 */
enum class CollectedAnswersType {
    TRUE_FALSE,
    AREA,
    MULTIPLE_CHOICES,
    LINKER,
    ORDER,
    GAP,
    VIDEO_PITCH,
    SCREENCAST,
    OPEN,
    MC_LINKER_ORDER,
    SCREENCAST_VIDEO_PITCH,
}
