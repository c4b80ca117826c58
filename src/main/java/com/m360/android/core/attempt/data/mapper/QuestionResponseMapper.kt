/*
 * Converts question responses from API objects to Realm objects, and from Realm objects to
 * QuestionResponse models. Both directions pass the collected answer to one CollectedAnswerMapper.
 * The question type is stored in Realm as a string and converted through RealmEnumMapper.
 */
package com.m360.android.core.attempt.data.mapper

import com.m360.android.core.attempt.core.entity.QuestionResponse
import com.m360.android.core.attempt.data.api.entity.ApiQuestionResponse
import com.m360.android.core.attempt.data.realm.entity.RealmQuestionResponse
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.utils.mapper.ObjectMapper
import com.m360.android.core.utils.realm.RealmEnumMapper

class QuestionResponseMapper : ObjectMapper<ApiQuestionResponse, RealmQuestionResponse, QuestionResponse>() {

    private val collectedAnswerMapper = CollectedAnswerMapper()

    override fun toDBObject(
        apiObject: ApiQuestionResponse,
        copyOfOldDbObject: RealmQuestionResponse?
    ): RealmQuestionResponse {
        // Reusing the old Realm object keeps any of its fields that this method does not set.
        val questionResponse = copyOfOldDbObject ?: RealmQuestionResponse()
        // elementId takes questionId first and falls back to pollId, so question and poll
        // responses get the same kind of key. If both are null, the !! throws a
        // NullPointerException.
        val elementId: String = apiObject.questionId ?: apiObject.pollId!!
        questionResponse.elementId = elementId
        questionResponse.questionId = apiObject.questionId
        questionResponse.pollId = apiObject.pollId
        questionResponse.company = apiObject.company
        // The question type and the success flag are passed to the answer mapper together with the
        // raw answer.
        questionResponse.collectedAnswer = collectedAnswerMapper.toDBObject(
            apiObject.collectedAnswer,
            apiObject.questionType,
            apiObject.success
        )
        questionResponse.success = apiObject.success
        questionResponse.attempt = apiObject.attempt
        questionResponse.qType = RealmEnumMapper.enumToString(apiObject.questionType)

        return questionResponse
    }

    override fun toModelObject(dbObject: RealmQuestionResponse): QuestionResponse {
        return QuestionResponse(
            elementId = dbObject.elementId,
            questionId = dbObject.questionId,
            pollId = dbObject.pollId,
            company = dbObject.company,
            collectedAnswer = dbObject.collectedAnswer?.let {
                // A missing stored answer stays null and is not mapped.
                collectedAnswerMapper.toModelObject(it)
            },
            success = dbObject.success,
            attempt = dbObject.attempt,
            qType = RealmEnumMapper.stringToEnum(
                dbObject.qType,
                ApiQuestionType::class.java
            )
        )
    }
}
