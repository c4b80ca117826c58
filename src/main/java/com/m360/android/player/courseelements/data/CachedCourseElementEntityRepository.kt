/*
 * Adapts the core course element repository to the player's CourseElementEntity model.
 * getCourseElement translates the player's element type to the core CourseElementType, loads the
 * element on the IO dispatcher with Freshness.DEFAULT, and maps a loaded element to an entity.
 * Errors from the core repository pass through unchanged.
 */
package com.m360.android.player.courseelements.data

import com.m360.android.core.courseelement.core.boundary.CourseElementRepository
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.utils.Freshness
import com.m360.android.player.courseelements.core.boundary.CourseElementEntityRepository
import com.m360.android.player.courseelements.core.entity.CourseElementEntity
import com.m360.android.player.courseplayer.data.mapper.mapToEntity
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.coroutines.Dispatchers
import javax.inject.Inject
import kotlinx.coroutines.withContext

internal class CachedCourseElementEntityRepository @Inject constructor(
    private val courseElementRepository: CourseElementRepository
) : CourseElementEntityRepository {

    /**
     * The second parameter of the returned Either is the Throwable, so callers branch on Success
     * versus Failure.
     */
    override suspend fun getCourseElement(
        courseId: String,
        elementId: String,
        elementType: CourseElementEntity.Type
    ): Either<CourseElementEntity, Throwable> = withContext(Dispatchers.IO) {
        // The core repository takes the type first and the course id last, the reverse of this
        // method's parameter order.
        courseElementRepository.getCourseElement(getCourseElementType(elementType), elementId, courseId, Freshness.DEFAULT)
            .let { courseElement ->
                when (courseElement) {
                    is Either.First -> {
                        try {
                            // The !! turns a null mapping result into a NullPointerException, so a
                            // null and an exception thrown while mapping both end as a Failure
                            // instead of escaping.
                            Success(courseElement.value.mapToEntity(null)!!)
                        } catch (t: Throwable) {
                            Failure(t)
                        }
                    }

                    is Either.Second -> Either.second(courseElement.value)
                }
            }
    }

    /**
     * The when is an expression, so it must cover every Type value. Adding a value to
     * CourseElementEntity.Type will not compile until a branch is added here.
     */
    private fun getCourseElementType(elementType: CourseElementEntity.Type): CourseElementType {
        return when (elementType) {
            CourseElementEntity.Type.SHEET -> CourseElementType.SHEETS
            CourseElementEntity.Type.MEDIA -> CourseElementType.MEDIAS
            CourseElementEntity.Type.QUESTION -> CourseElementType.QUESTIONS
            CourseElementEntity.Type.POLL -> CourseElementType.POLLS
        }
    }
}
