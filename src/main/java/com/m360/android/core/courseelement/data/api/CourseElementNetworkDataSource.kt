/*
 * Fetches a single course element or media from the backend through Retrofit calls. Each call is
 * turned into an Either by executeToOutcome, and the API entity is mapped into the domain type.
 * getCourseElement picks the endpoint from the element type.
 */
package com.m360.android.core.courseelement.data.api

import com.m360.android.core.courseelement.core.entity.CourseElement
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.courseelement.core.entity.correction.toCourseElement
import com.m360.android.core.courseelement.core.entity.correction.toMedia
import com.m360.android.core.courseelement.data.api.entity.ApiCourseElement
import com.m360.android.core.network.apiinterface.Service360Interface
import com.m360.android.core.network.executeToOutcome
import com.m360.mobile.util.Either
import javax.inject.Inject
import retrofit2.Call

class CourseElementNetworkDataSource
@Inject constructor(
    private val backend: Service360Interface,
) {

    // Failures from executeToOutcome stay on the second side, and only a successful body is mapped
    // with toMedia.
    fun getMediaObject(id: String): Either<Media, Throwable> {
        return backend.getMedia(id)
            .executeToOutcome()
            .map { it.toMedia() }
    }

    fun getCourseElement(type: CourseElementType, elementId: String, courseId: String): Either<CourseElement, Throwable> {
        return getCourseElementCall(type, elementId, courseId)
            .executeToOutcome()
            .map { it.toCourseElement() }
    }

    private fun getCourseElementCall(type: CourseElementType, elementId: String, courseId: String): Call<out ApiCourseElement> {
        // The when covers every CourseElementType, so a new type needs a branch here. Media
        // requests are the only ones sent without the course id.
        return when (type) {
            CourseElementType.SHEETS -> backend.getSheet(elementId, courseId = courseId)
            CourseElementType.MEDIAS -> backend.getMedia(elementId)
            CourseElementType.QUESTIONS -> backend.getQuestion(elementId, courseId = courseId)
            CourseElementType.POLLS -> backend.getPolls(elementId, courseId = courseId)
        }
    }
}
