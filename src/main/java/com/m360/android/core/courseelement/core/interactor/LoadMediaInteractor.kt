/*
 * Loads one media by id from the repository on the IO dispatcher, asking for Freshness.NOW, and
 * turns the repository's Either into a sealed Response.
 */
package com.m360.android.core.courseelement.core.interactor

import com.m360.android.core.courseelement.core.boundary.CourseElementRepository
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.utils.Freshness
import com.m360.mobile.util.Either
import com.m360.mobile.util.coroutines.Dispatchers

import javax.inject.Inject

import kotlinx.coroutines.withContext

class LoadMediaInteractor @Inject constructor(
    private val courseElementRepository: CourseElementRepository,
) {

    suspend fun load(mediaId: String): Response = withContext(Dispatchers.IO) {
        // Either.First holds the media and Either.Second holds the Throwable.
        when (val media = courseElementRepository.getMedia(mediaId, Freshness.NOW)) {
            is Either.First -> Response.Success(media.value)
            is Either.Second -> Response.Failure(media.value)
        }
    }

    sealed class Response {
        data class Success(val media: Media) : Response()
        data class Failure(val exception: Throwable) : Response()
    }
}
