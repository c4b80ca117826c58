/*
 * Converts collected answers received from the API into their Realm storage shapes, using the
 * question type to decide how payloads that share a shape are stored. The public toRealm extension
 * dispatches on the answer's runtime class. Open answers go through openEndedRealmCollectedAnswer,
 * list answers take their tag from toCollectedAnswersType, and a null answer goes to
 * mapNullAnswer. Several branches throw when the question type does not fit the payload, so
 * callers must pass the type that matches the answer.
 */
package com.m360.android.core.attempt.data.realm.entity.mappers

import com.m360.android.core.attempt.core.entity.answer.CollectedAnswersType
import com.m360.android.core.attempt.data.api.entity.answer.ApiAreaCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiAttachment
import com.m360.android.core.attempt.data.api.entity.answer.ApiCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiGapCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiLinkerMcOrderCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiOpenCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiTFCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiVideoPitchScreencastCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmAreaCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmAttachment
import com.m360.android.core.attempt.data.realm.entity.answer.RealmCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmGapCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmLinkerMcOrderCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmOpenCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmTFCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmVideoPitchScreencastCollectedAnswer
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.utils.realm.RealmString
import io.realm.RealmList

/**
 * Returns null only when the answer is null and the question type is not a poll; every other
 * mismatch surfaces as an exception instead.
 */
fun ApiCollectedAnswer?.toRealm(questionType: ApiQuestionType?): RealmCollectedAnswer? {
    // Linker, multiple-choice and order answers share one list payload, so the type tag is what
    // tells them apart; a null questionType fails at the !! with a NullPointerException, and
    // UNKNOWN throws IllegalArgumentException.
    return when (this) {
        is ApiTFCollectedAnswer -> RealmCollectedAnswer(
            RealmTFCollectedAnswer(
                answer
            )
        )
        is ApiAreaCollectedAnswer -> RealmCollectedAnswer(RealmAreaCollectedAnswer(x, y))
        is ApiGapCollectedAnswer -> RealmCollectedAnswer(
            RealmGapCollectedAnswer(
                list.mapTo(RealmList<RealmString>(), ::RealmString)
            )
        )
        is ApiLinkerMcOrderCollectedAnswer -> RealmCollectedAnswer(
            RealmLinkerMcOrderCollectedAnswer(
                list.mapTo(RealmList<Int>()) { it.toInt() }
            ),
            toCollectedAnswersType(questionType!!)
        )
        is ApiOpenCollectedAnswer -> openEndedRealmCollectedAnswer(this, questionType)
        is ApiVideoPitchScreencastCollectedAnswer -> {
            // Any type other than VIDEO_PITCH, null included, is tagged SCREENCAST; for example,
            // both SCREENCAST_DEMO and OPEN give SCREENCAST.
            val type = if (questionType == ApiQuestionType.VIDEO_PITCH)
                CollectedAnswersType.VIDEO_PITCH
            else
                CollectedAnswersType.SCREENCAST

            RealmCollectedAnswer(
                RealmVideoPitchScreencastCollectedAnswer(media.toRealm()),
                type
            )
        }
        // A missing answer is handed to mapNullAnswer, which fills in empty placeholders only for
        // polls.
        null -> mapNullAnswer(questionType)
    }
}

/**
 * Open-answer payloads are also used for video pitch and screencast questions, so the question
 * type picks the stored shape: text plus all media for open and poll-open, only the first media
 * for the two video kinds.
 */
private fun openEndedRealmCollectedAnswer(
    api: ApiOpenCollectedAnswer,
    questionType: ApiQuestionType?
): RealmCollectedAnswer {
    return when (questionType) {
        ApiQuestionType.OPEN,
        ApiQuestionType.POLL_OPEN ->
                RealmCollectedAnswer(
                RealmOpenCollectedAnswer(
                    text = api.text,
                    medias = api.medias.mapTo(RealmList<RealmAttachment>(), ApiAttachment::toRealm)
                )
            )
        // first() throws NoSuchElementException when medias is empty, so a video answer must carry
        // at least one attachment.
        ApiQuestionType.VIDEO_PITCH ->
            RealmCollectedAnswer(
                RealmVideoPitchScreencastCollectedAnswer(media = api.medias.first().toRealm()),
                CollectedAnswersType.VIDEO_PITCH
            )
        // Same as VIDEO_PITCH but tagged SCREENCAST; any other question type, null included, falls
        // to the else branch and throws IllegalArgumentException with no message.
        ApiQuestionType.SCREENCAST_DEMO ->
            RealmCollectedAnswer(
                RealmVideoPitchScreencastCollectedAnswer(media = api.medias.first().toRealm()),
                CollectedAnswersType.SCREENCAST
            )
        else ->
            throw IllegalArgumentException()
    }
}

/**
 * Maps each API question type to the tag stored with an answer; the when has no else, so adding an
 * ApiQuestionType value fails compilation here until it is mapped.
 */
private fun toCollectedAnswersType(questionType: ApiQuestionType): CollectedAnswersType {
    return when (questionType) {
        ApiQuestionType.OPEN, ApiQuestionType.POLL_OPEN -> CollectedAnswersType.OPEN
        ApiQuestionType.VIDEO_PITCH -> CollectedAnswersType.VIDEO_PITCH
        ApiQuestionType.SCREENCAST_DEMO -> CollectedAnswersType.SCREENCAST
        ApiQuestionType.TRUE_FALSE -> CollectedAnswersType.TRUE_FALSE
        ApiQuestionType.MULTIPLE_CHOICES -> CollectedAnswersType.MULTIPLE_CHOICES
        // Single selection is stored under the multiple-choice tag, as is POLL_MC below, so the
        // stored tag alone cannot tell these three apart.
        ApiQuestionType.SINGLE_SELECTION -> CollectedAnswersType.MULTIPLE_CHOICES
        ApiQuestionType.ORDER -> CollectedAnswersType.ORDER
        ApiQuestionType.LINKER -> CollectedAnswersType.LINKER
        ApiQuestionType.GAP -> CollectedAnswersType.GAP
        ApiQuestionType.AREA -> CollectedAnswersType.AREA
        ApiQuestionType.POLL_MC -> CollectedAnswersType.MULTIPLE_CHOICES
        // UNKNOWN has no tag and throws, which reaches callers through the linker, choice and
        // order branch of toRealm.
        ApiQuestionType.UNKNOWN -> throw IllegalArgumentException("There is no CollectedAnswersType for $questionType")
    }
}

/**
 * Builds a new RealmAttachment from the media id and local file path; the open-answer path calls
 * this for each of its media.
 */
fun ApiAttachment.toRealm(): RealmAttachment {
    return RealmAttachment(
        mediaId = mediaId,
        fileAbsolutePath = fileAbsolutePath
    )
}

/**
 * Only poll questions get a non-null result for a missing answer: POLL_OPEN becomes empty text
 * with no media, and POLL_MC becomes an empty choice list tagged MULTIPLE_CHOICES; every other
 * type, null included, returns null.
 */
private fun mapNullAnswer(questionType: ApiQuestionType?): RealmCollectedAnswer? {
    return when (questionType) {
        ApiQuestionType.POLL_OPEN -> RealmCollectedAnswer(
            RealmOpenCollectedAnswer(
                text = "",
                medias = RealmList<RealmAttachment>()
            )
        )
        ApiQuestionType.POLL_MC -> RealmCollectedAnswer(
            RealmLinkerMcOrderCollectedAnswer(list = RealmList<Int>()),
            CollectedAnswersType.MULTIPLE_CHOICES
        )
        else -> null
    }
}
