/*
 * Converts a player course element type into the shared core type, mapping each of the four player
 * types to its own plural-named core type.
 */
package com.m360.android.player.courseelements.core

import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.player.courseelements.core.entity.CourseElementEntity

/**
 * The when has no else branch, so any new player type stops compilation until it is mapped here.
 */
@Deprecated(message = "Introduced for backward compatibility")
fun CourseElementEntity.Type.toCourseElementType(): CourseElementType = when (this) {
    CourseElementEntity.Type.SHEET -> CourseElementType.SHEETS
    CourseElementEntity.Type.MEDIA -> CourseElementType.MEDIAS
    CourseElementEntity.Type.QUESTION -> CourseElementType.QUESTIONS
    CourseElementEntity.Type.POLL -> CourseElementType.POLLS
}
