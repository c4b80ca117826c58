/*
 * Stores attempts in Realm, both those the server sent and those created on the device.
 * createOfflineCourseAttempt starts an offline attempt with a random id, the current time and the
 * given elements, leaving progress, answers and result unset. Playing time is then appended as
 * timelog elements, and globalTime adds them to the server's count. For example, 60000 ms online
 * plus one element from 10:00:00 to 10:00:30 gives 90000. An element whose ended is null counts up
 * to now, because Joda reads a null instant as the current time.
 */
package com.m360.android.core.attempt.data.realm.entity

import com.m360.android.core.attachment.core.entity.Attachment
import com.m360.android.core.attempt.data.realm.entity.answer.RealmCollectedAnswer
import com.m360.android.core.course.data.realm.entity.RealmElementSummary
import com.m360.android.scorm.data.realm.entity.RealmScormAttempt
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID
import org.joda.time.DateTime

/**
 * Realm needs a no-arg constructor and open members, hence the defaults. Offline attempts carry an
 * id starting with "offline_" and record their playing time in offlineTimelogElements.
 */
open class RealmAttempt(
    @PrimaryKey open var id: String = "",
    open var createdAt: Date? = null,
    open var author: String = "",
    open var course: String = "",
    open var program: String? = null,
    open var elements: RealmList<RealmElementSummary>? = null,
    open var progress: Int? = null,
    open var onlineGlobalTime: Long? = null,
    open var lastPlayedElement: String? = null,
    open var responses: RealmList<RealmQuestionResponse>? = null,
    open var collectedAnswers: RealmList<RealmCollectedAnswer>? = RealmList(),
    open var result: String? = null,
    open var finished: Boolean = false,
    open var isStarted: Boolean = false,
    open var scormAttempt: RealmScormAttempt? = null,
    open var offlineTimelogElements: RealmList<RealmTimelogElement> = RealmList(),
) : RealmObject() {

    /**
     * Time spent in ms: the time the server counted plus every offline timelog element.
     */
    val globalTime: Long
        get() = (onlineGlobalTime ?: 0L) + offlineTimelogElements.sumOf { element ->
            DateTime(element.ended).millis - DateTime(element.started).millis
        }

    companion object Factory {
        /**
         * Each call draws a fresh UUID, so two offline attempts for the same course and user do
         * not collide on the primary key.
         */
        fun createOfflineCourseAttempt(
            programId: String?,
            courseId: String,
            userId: String,
            elements: RealmList<RealmElementSummary>?,
        ) = RealmAttempt(
            id = "${Attachment.OFFLINE_ID_PREFIX}${UUID.randomUUID()}",
            createdAt = Date(),
            author = userId,
            course = courseId,
            program = programId,
            elements = elements,
        )
    }
}
