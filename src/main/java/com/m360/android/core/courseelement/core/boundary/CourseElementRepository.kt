/*
 * Declares access to course elements and their media, with results returned as Either values that
 * hold either the entity or a Throwable. The main lookups take a freshness Duration. The
 * deprecated Boolean variants convert forceRefresh with toFreshness, forward the call to the
 * Duration overload and unwrap the Either with getOrNull.
 */
package com.m360.android.core.courseelement.core.boundary

import com.m360.android.core.courseelement.core.entity.CourseElement
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.utils.toFreshness
import com.m360.mobile.util.Either
import com.m360.mobile.util.getOrNull

import org.joda.time.Duration

interface CourseElementRepository {

    fun getCachedCourseElement(elementId: String): Either<CourseElement, Throwable>
    fun getCourseElement(
        elementCollection: CourseElementType,
        elementId: String,
        courseId: String,
        freshness: Duration
    ): Either<CourseElement, Throwable>

    /**
     * Callers of this overload get only a nullable element, so they cannot inspect the Throwable
     * carried by the Either.
     */
    @Deprecated("", ReplaceWith("getCourseElement(elementCollection, elementId, courseId, forceRefresh.toFreshness()).getOrNull()", imports = ["com.m360.android.core.utils.toFreshness"]))
    fun getCourseElement(
        elementCollection: CourseElementType,
        elementId: String,
        courseId: String,
        forceRefresh: Boolean
    ): CourseElement? =
        getCourseElement(elementCollection, elementId, courseId, forceRefresh.toFreshness()).getOrNull()

    /**
     * Records the media ids an element depends on, with the Set holding each id once.
     */
    fun saveDependencies(elementId: String, medias: Set<String>)
    fun getMedia(id: String, freshness: Duration): Either<Media, Throwable>

    @Deprecated("", ReplaceWith("getMedia(id, forceRefresh.toFreshness()).getOrNull()", imports = ["com.m360.android.core.utils.toFreshness"]))
    fun getMediaObject(id: String, forceRefresh: Boolean): Media? =
        getMedia(id, forceRefresh.toFreshness()).getOrNull()
}
