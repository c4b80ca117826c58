/*
 * Declares how to load a single course element by course id, element id and type, giving either
 * the element or a Throwable.
 */
package com.m360.android.player.courseelements.core.boundary

import com.m360.android.player.courseelements.core.entity.CourseElementEntity
import com.m360.mobile.util.Either

interface CourseElementEntityRepository {
    suspend fun getCourseElement(courseId: String, elementId: String, elementType: CourseElementEntity.Type): Either<CourseElementEntity, Throwable>
}
