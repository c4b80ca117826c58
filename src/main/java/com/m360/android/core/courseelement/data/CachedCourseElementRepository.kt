/*
 * Serves course elements and media from the Realm cache first, and falls back to the backend
 * whenever the cache lookup returns its second (error) side, writing each successful network
 * result back to the cache. Every lookup returns an Either with the value on the first side and a
 * Throwable on the second. Exceptions on the network path are caught and returned as Failure, so
 * callers get an error value instead of a throw. Media fetched remotely are stored under the id
 * that was requested.
 */
package com.m360.android.core.courseelement.data

import com.m360.android.core.courseelement.core.boundary.CourseElementRepository
import com.m360.android.core.courseelement.core.entity.CourseElement
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.courseelement.data.api.CourseElementNetworkDataSource
import com.m360.android.core.courseelement.data.realm.CourseElementRealmDataSource
import com.m360.android.core.utils.Freshness
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.getOrThrow
import javax.inject.Inject
import org.joda.time.Duration

class CachedCourseElementRepository
@Inject
constructor(
    private val realmDataSource: CourseElementRealmDataSource,
    private val networkDataSource: CourseElementNetworkDataSource,
) : CourseElementRepository {

    // Kept for older callers: it forwards to the interface's default implementation, and
    // ReplaceWith points to the Either-returning overload with the Boolean converted to a
    // Freshness value.
    @Deprecated("", ReplaceWith("getCourseElement(elementCollection, elementId, courseId, forceRefresh.toFreshness()).getOrNull()", "com.m360.android.core.utils.toFreshness"))
    override fun getCourseElement(elementCollection: CourseElementType, elementId: String, courseId: String, forceRefresh: Boolean): CourseElement? {
        return super.getCourseElement(elementCollection, elementId, courseId, forceRefresh)
    }

    // Same forwarding as the deprecated getCourseElement, but for media.
    @Deprecated("", ReplaceWith("getMedia(id, forceRefresh.toFreshness()).getOrNull()", "com.m360.android.core.utils.toFreshness"))
    override fun getMediaObject(id: String, forceRefresh: Boolean): Media? {
        return super.getMediaObject(id, forceRefresh)
    }

    // The freshness duration goes to the Realm source unchanged. The cast result is then folded
    // into one Either, so the network fallback below handles both a cache miss and a cached
    // element of the wrong type.
    override fun getMedia(id: String, freshness: Duration): Either<Media, Throwable> {
        // A cached element that is not a Media counts as a miss and falls back to the network.
        val result: Either<Media, Throwable> = when (val cached = realmDataSource.getCourseElement(id, freshness)) {
            is Either.First -> try {
                Success(cached.value as Media)
            } catch (e: Throwable) {
                Failure(e)
            }
            is Either.Second -> Either.second(cached.value)
        }
        return when (result) {
            is Either.First -> Success(result.value)
            is Either.Second -> try {
                val remoteMedia = networkDataSource.getMediaObject(id)
                // The fetched media is re-keyed to the requested id, and its own id is kept as
                // translatedMediaId. Requesting "a" and receiving id "b" stores id "a" with
                // translatedMediaId "b", so the next lookup for "a" hits the cache.
                val value = remoteMedia.map { media -> media.withFixedTranslatedId(id) }
                // Only a successful fetch is cached. On failure, getOrThrow below throws the
                // network Throwable, and the catch returns it as Failure.
                if (value is Either.First<Media>) {
                    realmDataSource.storeCourseElement(value.value)
                }
                Success(value.getOrThrow())
            } catch (e: Throwable) {
                Failure(e)
            }
        }
    }

    // Same cache-then-network flow as getMedia, without the Media cast. The re-keying only changes
    // Media, so other element types are stored exactly as fetched.
    override fun getCourseElement(elementCollection: CourseElementType, elementId: String, courseId: String, freshness: Duration): Either<CourseElement, Throwable> {
        val cached = realmDataSource.getCourseElement(elementId, freshness)
        return when (cached) {
            is Either.First -> Success(cached.value)
            is Either.Second -> try {
                val remoteElement = networkDataSource.getCourseElement(elementCollection, elementId, courseId)
                val value = remoteElement.map { element -> element.withFixedTranslatedId(elementId) }
                if (value is Either.First<CourseElement>) {
                    realmDataSource.storeCourseElement(value.value)
                }
                Success(value.getOrThrow())
            } catch (e: Throwable) {
                Failure(e)
            }
        }
    }

    // Inside copy, id still refers to the receiver's own id, and that id becomes
    // translatedMediaId.
    private fun Media.withFixedTranslatedId(elementId: String) = copy(id = elementId, translatedMediaId = id)

    private fun CourseElement.withFixedTranslatedId(elementId: String): CourseElement {
        return when (this) {
            is Media -> withFixedTranslatedId(elementId)
            else -> this
        }
    }

    // Reads only the Realm cache, passing Freshness.ANY, and never falls back to the network.
    override fun getCachedCourseElement(elementId: String): Either<CourseElement, Throwable> {
        return realmDataSource.getCourseElement(elementId, Freshness.ANY)
    }

    override fun saveDependencies(elementId: String, medias: Set<String>) {
        realmDataSource.saveDependencies(elementId, medias)
    }
}
