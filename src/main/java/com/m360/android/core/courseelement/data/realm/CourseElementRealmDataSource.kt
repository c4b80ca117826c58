/*
 * Caches course elements in Realm, one row per id and current language. Storing an element carries
 * over the download flag and dependent media from any existing row. saveDependencies replaces the
 * media list on an existing row. getCourseElement returns Success only for a cached row that
 * passes the freshness check. Each call opens the default Realm and closes it through use, and
 * writes run inside a transaction.
 */
package com.m360.android.core.courseelement.data.realm

import com.m360.android.core.courseelement.core.entity.CourseElement
import com.m360.android.core.courseelement.data.realm.entity.RealmCourseElement
import com.m360.android.core.courseelement.data.realm.entity.toCourseElement
import com.m360.android.core.courseelement.data.realm.entity.toRealmCourseElement
import com.m360.android.core.utils.LocaleFinder
import com.m360.android.core.utils.isFreshEnough
import com.m360.android.core.utils.realm.RealmString
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import io.realm.Realm
import io.realm.RealmList
import org.joda.time.Duration
import javax.inject.Inject

class CourseElementRealmDataSource @Inject constructor(private val localeFinder: LocaleFinder) {

    /**
     * Mutates the caller's courseElement by copying local state into it before it is written.
     */
    fun storeCourseElement(courseElement: CourseElement) {
        val currentLanguage = localeFinder.getCurrentLanguage()
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                val realmCourseElement = getRealmCourseElement(courseElement.id, it)
                // copyToRealmOrUpdate writes every field from the converted element. Without this
                // merge, isDownloaded and dependentMedia would take whatever the incoming element
                // holds. When no row exists yet, the incoming values are kept.
                realmCourseElement?.let {
                    courseElement.apply {
                        isDownloaded = realmCourseElement.isDownloaded
                        dependentMedia = realmCourseElement.dependentMedia.map { it.value }
                    }
                }

                it.copyToRealmOrUpdate(courseElement.toRealmCourseElement(currentLanguage))
            }
        }
    }

    /**
     * Does nothing when no row exists for this id in the current language. Otherwise it replaces
     * the whole list, so an empty set clears it.
     */
    fun saveDependencies(elementId: String, medias: Set<String>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                getRealmCourseElement(elementId, it)?.let {
                    val dependencies = RealmList<RealmString>()
                    medias.forEach {
                        // Each RealmString is copied into the Realm inside the transaction, so the
                        // list holds managed objects.
                        dependencies.add(realm.copyToRealm(RealmString(it)))
                    }
                    it.dependentMedia = dependencies
                }
            }
        }
    }

    /**
     * A missing row and a row whose syncedAt fails isFreshEnough both yield
     * Failure(NoSuchElementException). An exception thrown during conversion is also returned as a
     * Failure.
     */
    fun getCourseElement(id: String, freshness: Duration): Either<CourseElement, Throwable> {
        Realm.getDefaultInstance().use { realm ->

            val realmCourseElement = getRealmCourseElement(id, realm)

            return try {
                // The conversion runs while the Realm is still open, because managed objects
                // cannot be read after it is closed.
                val courseElement = realmCourseElement?.toCourseElement()
                val mostRecentCourseElement = courseElement?.takeIf { it.syncedAt.isFreshEnough(freshness) }
                Success(mostRecentCourseElement ?: throw NoSuchElementException())
            } catch (throwable: Throwable) {
                Failure(throwable)
            }
        }
    }

    /**
     * Filters on both id and language, so the same id stored under another language counts as
     * absent. Returns null when nothing matches.
     */
    private fun getRealmCourseElement(
            id: String,
            realm: Realm
    ): RealmCourseElement? {
        val currentLanguage = localeFinder.getCurrentLanguage()
        return realm.where(RealmCourseElement::class.java)
                .equalTo("id", id)
                .equalTo("language", currentLanguage)
                .findFirst()
    }

}
