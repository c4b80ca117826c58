/*
 * The modes in which a module's course can be played.
 */
package com.m360.android.core.program.core.entity

enum class ApiCourseMode {
    LEARNING,
    TRAINING,
    EXAMINATION,
    CHALLENGE,
}
