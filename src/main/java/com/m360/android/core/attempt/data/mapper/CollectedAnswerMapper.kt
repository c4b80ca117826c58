/*
 * Turns server answers into Realm answers, and stored answers into model answers. toDBObject
 * leaves the shape to toRealm, which is given the question type, and then copies the server's
 * success flag onto the result. toModelObject switches on the stored type and reads the matching
 * sub-answer. When that sub-answer is absent it falls back to empty lists or null parts, so a
 * record whose fields disagree with its type gives an empty answer instead of throwing.
 */
package com.m360.android.core.attempt.data.mapper

import com.m360.android.core.attempt.core.entity.answer.CollectedAnswer
import com.m360.android.core.attempt.core.entity.answer.CollectedAnswersType
import com.m360.android.core.attempt.core.entity.answer.GapCollectedAnswer
import com.m360.android.core.attempt.core.entity.answer.LinkerMcOrderCollectedAnswer
import com.m360.android.core.attempt.core.entity.answer.OpenCollectedAnswer
import com.m360.android.core.attempt.core.entity.answer.TFCollectedAnswer
import com.m360.android.core.attempt.core.entity.answer.VideoPitchScreencastCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.mappers.toRealm
import com.m360.android.core.attempt.data.realm.mapper.RealmToModelAttachmentMapper
import com.m360.android.core.courseelement.core.entity.ApiQuestionType

/**
 * Area answers have no model, so they map to null.
 */
class CollectedAnswerMapper {

    private val attachmentMapper = RealmToModelAttachmentMapper()

    /**
     * When toRealm gives null, the success flag is dropped and null is returned.
     */
    fun toDBObject(
        apiAnswer: ApiCollectedAnswer?,
        questionType: ApiQuestionType?,
        success: Boolean?,
    ): RealmCollectedAnswer? = apiAnswer.toRealm(questionType)?.also { it.success = success }

    fun toModelObject(dbAnswer: RealmCollectedAnswer): CollectedAnswer? = with(dbAnswer) {
        when (collectedAnswersType) {
            // isSent and success come from the stored record itself, whatever kind of answer it
            // holds.
            CollectedAnswersType.TRUE_FALSE -> TFCollectedAnswer(tfCollectedAnswer?.answer, isSent, success)
            CollectedAnswersType.GAP -> GapCollectedAnswer(gapCollectedAnswer?.list.orEmpty().map { it.value }, isSent, success)
            // All four types store the same numeric list, so one model class serves them all.
            CollectedAnswersType.MULTIPLE_CHOICES,
            CollectedAnswersType.LINKER,
            CollectedAnswersType.ORDER,
            CollectedAnswersType.MC_LINKER_ORDER ->
                LinkerMcOrderCollectedAnswer(mcLinkerOrderCollectedAnswer?.list.orEmpty(), isSent, success)
            // Each stored attachment becomes a model Attachment through
            // RealmToModelAttachmentMapper.
            CollectedAnswersType.OPEN -> OpenCollectedAnswer(
                openCollectedAnswer?.text,
                openCollectedAnswer?.medias.orEmpty().map(attachmentMapper::map),
                isSent,
                success,
            )
            // All three media types map to the same model class; a missing media gives a null
            // attachment instead of an error.
            CollectedAnswersType.VIDEO_PITCH,
            CollectedAnswersType.SCREENCAST,
            CollectedAnswersType.SCREENCAST_VIDEO_PITCH -> VideoPitchScreencastCollectedAnswer(
                videoPitchScreencastCollectedAnswer?.media?.let(attachmentMapper::map),
                isSent,
                success,
            )
            CollectedAnswersType.AREA -> null
        }
    }
}
