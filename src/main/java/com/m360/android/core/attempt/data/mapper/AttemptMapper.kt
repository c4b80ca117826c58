/*
 * Converts attempts between three forms. toDBObject stores API objects into Realm objects, and
 * toModelObject turns Realm objects into domain Attempt models. Question responses go through a
 * QuestionResponseMapper and scorm attempts through a RealmToModelScormAttemptMapper, and each
 * mapper instance creates both of them once. Elements use the course mapper's toRealm and toEntity
 * extensions.
 */
package com.m360.android.core.attempt.data.mapper

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.attempt.core.entity.Attempt
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.realm.entity.RealmAttempt
import com.m360.android.core.course.data.mapper.toEntity
import com.m360.android.core.course.data.mapper.toRealm
import com.m360.android.core.utils.mapper.ObjectMapper
import com.m360.android.core.utils.realm.RealmEnumMapper
import com.m360.android.scorm.data.realm.mapper.RealmToModelScormAttemptMapper

import io.realm.RealmList

import org.joda.time.DateTime

class AttemptMapper : ObjectMapper<ApiAttempt, RealmAttempt, Attempt>() {

    private val questionResponseMapper = QuestionResponseMapper()
    private val scormAttemptMapper = RealmToModelScormAttemptMapper()

    override fun toDBObject(
        apiObject: ApiAttempt,
        copyOfOldDbObject: RealmAttempt?
    ): RealmAttempt {
        // Reusing a passed-in old Realm object keeps the fields this method never sets, such as
        // scormAttempt, isStarted and finished. A new RealmAttempt starts them at its defaults.
        val realmAttempt = copyOfOldDbObject ?: RealmAttempt()
        realmAttempt.id = apiObject.id
        realmAttempt.createdAt = apiObject.modifiedAt?.toDate()
        realmAttempt.author = apiObject.author
        realmAttempt.course = apiObject.course
        realmAttempt.program = apiObject.program
        // Each call rebuilds the elements into a new RealmList, which replaces the old list rather
        // than merging with it.
        realmAttempt.elements = apiObject.elements.mapTo(RealmList()) { it.toRealm() }
        realmAttempt.progress = apiObject.progress
        realmAttempt.onlineGlobalTime = apiObject.globalTime
        realmAttempt.lastPlayedElement = getLastPlayedElement(apiObject)
        realmAttempt.responses = questionResponseMapper.toRealmList(apiObject.responses)
        realmAttempt.result = RealmEnumMapper.enumToString(apiObject.result)

        return realmAttempt
    }

    /**
     * When the API reports a result but no last played element, the id of the last element is used
     * instead. For example, a set result, a null lastPlayedElement and elements [a, b] give b, and
     * with no elements the result is null. In every other case the API value is kept.
     */
    private fun getLastPlayedElement(apiAttempt: ApiAttempt): String? {
        return if (apiAttempt.result != null && apiAttempt.lastPlayedElement == null) {
            apiAttempt.elements.lastOrNull()?.id
        } else {
            apiAttempt.lastPlayedElement
        }
    }

    /**
     * Missing Realm values get defaults: progress becomes 0 and responses becomes an empty mutable
     * list. Null elements, createdAt and scormAttempt stay null.
     */
    override fun toModelObject(dbObject: RealmAttempt): Attempt {
        val scormAttempt = dbObject.scormAttempt?.let { scormAttemptMapper.map(it) }

        return Attempt(
            id = dbObject.id,
            course = dbObject.course,
            author = dbObject.author,
            createdAt = dbObject.createdAt?.let { DateTime(it) },
            program = dbObject.program,
            elements = dbObject.elements?.map { it.toEntity() },
            progress = dbObject.progress ?: 0,
            isStarted = dbObject.isStarted,
            lastPlayedElement = dbObject.lastPlayedElement,
            responses = dbObject.responses?.let { questionResponseMapper.toModelList(it) } ?: mutableListOf(),
            scormAttempt = scormAttempt,
            result = RealmEnumMapper.stringToEnum(
                dbObject.result,
                ApiModuleResult::class.java
            ),
            finished = dbObject.finished
        )
    }
}
