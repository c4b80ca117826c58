/*
 * Declares a deprecated data-access contract for reading stored corrections of a course element,
 * question or poll with a forceRefresh flag, and for moving an attachment from an old media id to
 * a new one; each call may return null.
 */
package com.m360.android.core.attempt.core.boundary

import com.m360.android.core.attachment.core.entity.Attachment
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.courseelement.data.realm.entity.correction.RealmCorrection

@Deprecated("Use QuestionsRepository from the player module instead")
interface QuestionAnswerRepository {
    /**
     * Looks up by element id and question type, unlike the overload keyed by question or poll id.
     */
    fun getCorrection(
        elementId: String,
        courseId: String,
        questionType: ApiQuestionType,
        forceRefresh: Boolean
    ): RealmCorrection?

    fun getCorrection(
        questionId: String?,
        pollId: String?,
        courseId: String,
        success: Boolean?,
        forceRefresh: Boolean
    ): RealmCorrection?

    fun updateAndGetAttachment(oldMediaId: String, newMediaId: String): Attachment?
}
