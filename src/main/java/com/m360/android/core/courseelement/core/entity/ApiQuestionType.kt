/*
 * Question kinds; qtype in ApiQuestionResponse is read into this enum, and CollectedAnswerMapper
 * passes it on to toRealm.
 */
package com.m360.android.core.courseelement.core.entity

enum class ApiQuestionType {
    OPEN,
    POLL_OPEN,
    VIDEO_PITCH,
    SCREENCAST_DEMO,
    TRUE_FALSE,
    MULTIPLE_CHOICES,
    SINGLE_SELECTION,
    ORDER,
    LINKER,
    GAP,
    AREA,
    POLL_MC,
    UNKNOWN,
}
