/*
 * Converts Realm-stored collected answers into AnswerEntity values and back. Reading chooses a
 * branch by collectedAnswersType and asserts with !! that the matching holder and its inner data
 * exist, so a record whose type and holder disagree throws. Writing first builds a holder for the
 * content subtype, then fills the fields every answer shares. Gap answers and attachments are
 * reshaped on each side, so some values come back slightly changed.
 */
package com.m360.android.player.courseelements.data.mapper

import com.m360.android.core.attachment.core.entity.Attachment
import com.m360.android.core.attempt.core.entity.answer.CollectedAnswersType
import com.m360.android.core.attempt.data.realm.entity.answer.RealmAreaCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmAttachment
import com.m360.android.core.attempt.data.realm.entity.answer.RealmCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmGapCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmLinkerMcOrderCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmOpenCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmTFCollectedAnswer
import com.m360.android.core.attempt.data.realm.entity.answer.RealmVideoPitchScreencastCollectedAnswer
import com.m360.android.core.utils.realm.RealmString
import com.m360.android.player.courseelements.core.entity.AnswerEntity
import io.realm.RealmList
import java.io.File

/**
 * With both questionId and pollId null, pollId!! throws NullPointerException. If both are set, the
 * id comes from questionId while isPoll is still true.
 */
fun RealmCollectedAnswer.mapToEntity(): AnswerEntity {
    return AnswerEntity(
        courseElementId = questionId ?: pollId!!,
        content = mapToContentEntity(),
        isPoll = pollId != null,
        isSent = isSent,
        isCorrect = success,
    )
}

/**
 * Each branch reads only the holder that matches collectedAnswersType; there is no fallback when
 * that holder is null.
 */
private fun RealmCollectedAnswer.mapToContentEntity() =
    when (collectedAnswersType) {
        CollectedAnswersType.TRUE_FALSE -> AnswerEntity.Content.TrueFalse(
            answer = tfCollectedAnswer!!.answer!!
        )

        CollectedAnswersType.AREA -> AnswerEntity.Content.Area(
            answer = AnswerEntity.Content.Area.Point(
                x = areaCollectedAnswer!!.x,
                y = areaCollectedAnswer!!.y,
            )
        )

        // Multiple choice, linker and order all read the same list holder, so only
        // collectedAnswersType tells them apart; toList returns a new plain List rather than the
        // RealmList itself.
        CollectedAnswersType.MULTIPLE_CHOICES -> AnswerEntity.Content.MultipleChoices(
            answer = mcLinkerOrderCollectedAnswer!!.list!!.toList()
        )

        CollectedAnswersType.LINKER -> AnswerEntity.Content.Linker(
            answer = mcLinkerOrderCollectedAnswer!!.list!!.toList()
        )

        CollectedAnswersType.ORDER -> AnswerEntity.Content.Order(
            answer = mcLinkerOrderCollectedAnswer!!.list!!.toList()
        )

        // Blank gaps are mapped to null
        CollectedAnswersType.GAP -> AnswerEntity.Content.FillTheGaps(
            answer = gapCollectedAnswer!!.list.map { it.value.ifBlank { null } }
        )

        // Video pitch and screencast share one holder with a single media attachment, which
        // media!! requires to be present.
        CollectedAnswersType.VIDEO_PITCH -> AnswerEntity.Content.VideoPitch(
            mediaId = videoPitchScreencastCollectedAnswer!!.media!!.mediaId,
            filePath = videoPitchScreencastCollectedAnswer!!.media!!.fileAbsolutePath,
        )

        CollectedAnswersType.SCREENCAST -> AnswerEntity.Content.Screencast(
            mediaId = videoPitchScreencastCollectedAnswer!!.media!!.mediaId,
            filePath = videoPitchScreencastCollectedAnswer!!.media!!.fileAbsolutePath,
        )

        // Stored medias become Attachments through mapToAttachmentEntity, so each name is rebuilt
        // from its path.
        CollectedAnswersType.OPEN -> AnswerEntity.Content.Open(
            answer = openCollectedAnswer!!.text,
            attachments = openCollectedAnswer!!.medias.map { it.mapToAttachmentEntity() }
        )

        CollectedAnswersType.MC_LINKER_ORDER -> TODO()
        CollectedAnswersType.SCREENCAST_VIDEO_PITCH -> TODO()
    }

/**
 * The name is the last path segment, so "/sdcard/m/clip.mp4" gives "clip.mp4". A null path gives
 * null for both name and file.
 */
private fun RealmAttachment.mapToAttachmentEntity(): Attachment {
    val file = fileAbsolutePath?.let(::File)
    return Attachment(mediaId, file?.name, file)
}

/**
 * The content subtype only picks the holder builder; apply then writes the fields shared by every
 * answer, so they are set the same way whatever the subtype.
 */
fun AnswerEntity.mapToDao(attemptId: String): RealmCollectedAnswer =
    when (content) {
        is AnswerEntity.Content.TrueFalse -> content.mapToTrueFalseDao()
        is AnswerEntity.Content.FillTheGaps -> content.mapToFillTheGapsDao()
        is AnswerEntity.Content.MultipleChoices -> content.mapToMultipleChoicesDao()
        is AnswerEntity.Content.Order -> content.mapToOrderDao()
        is AnswerEntity.Content.Area -> content.mapToAreaDao()
        is AnswerEntity.Content.Linker -> content.mapToLinkerDao()
        is AnswerEntity.Content.VideoPitch -> content.mapToVideoPitchDao()
        is AnswerEntity.Content.Open -> content.mapToOpenDao()
        is AnswerEntity.Content.Screencast -> content.mapToScreencastDao()
        is AnswerEntity.Content.Other -> throw NotImplementedError()
    }.apply {
        setId(attemptId, courseElementId)
        // Only one of questionId and pollId is written, which matches mapToEntity reading
        // questionId first and treating any non-null pollId as a poll.
        questionId = if (isPoll) null else courseElementId
        pollId = if (isPoll) courseElementId else null
        // Inside apply, an unqualified isSent would resolve to the Realm object's own field, so
        // the label is needed to copy the entity's value.
        isSent = this@mapToDao.isSent
        success = isCorrect
    }

private fun AnswerEntity.Content.TrueFalse.mapToTrueFalseDao() =
    RealmCollectedAnswer(
        tfCollectedAnswer = RealmTFCollectedAnswer(answer = answer),
    )

/**
 * Null gaps are stored as empty strings, and reading turns blank strings back into null, so ["a",
 * null] returns as ["a", null]. A whitespace-only gap such as " " also returns as null.
 */
private fun AnswerEntity.Content.FillTheGaps.mapToFillTheGapsDao() =
    RealmCollectedAnswer(
        gapCollectedAnswer = RealmGapCollectedAnswer(
            list = answer
                .map { RealmString(it.orEmpty()) }
                .toCollection(RealmList()),
        ),
    )

/**
 * Setting collectedAnswersType here is what lets reading tell this list apart from order and
 * linker lists, which use the same holder class.
 */
private fun AnswerEntity.Content.MultipleChoices.mapToMultipleChoicesDao() =
    RealmCollectedAnswer(
        mcLinkerOrderCollectedAnswer = RealmLinkerMcOrderCollectedAnswer(
            list = answer.toCollection(RealmList())
        ),
        collectedAnswersType = CollectedAnswersType.MULTIPLE_CHOICES,
    )

private fun AnswerEntity.Content.Order.mapToOrderDao() =
    RealmCollectedAnswer(
        mcLinkerOrderCollectedAnswer = RealmLinkerMcOrderCollectedAnswer(
            list = answer.toCollection(RealmList())
        ),
        collectedAnswersType = CollectedAnswersType.ORDER,
    )

/**
 * The coordinates are copied unchanged, and reading rebuilds them into a Point.
 */
private fun AnswerEntity.Content.Area.mapToAreaDao() =
    RealmCollectedAnswer(
        areaCollectedAnswer = RealmAreaCollectedAnswer(
            x = answer.x,
            y = answer.y,
        ),
    )

private fun AnswerEntity.Content.Linker.mapToLinkerDao() =
    RealmCollectedAnswer(
        mcLinkerOrderCollectedAnswer = RealmLinkerMcOrderCollectedAnswer(
            list = answer.toCollection(RealmList())
        ),
        collectedAnswersType = CollectedAnswersType.LINKER,
    )

/**
 * Here the type separates a video pitch from a screencast, since both use the same holder and
 * attachment shape.
 */
private fun AnswerEntity.Content.VideoPitch.mapToVideoPitchDao() =
    RealmCollectedAnswer(
        videoPitchScreencastCollectedAnswer = RealmVideoPitchScreencastCollectedAnswer(
            media = RealmAttachment(
                mediaId = mediaId,
                fileAbsolutePath = filePath,
            ),
        ),
        collectedAnswersType = CollectedAnswersType.VIDEO_PITCH,
    )

private fun AnswerEntity.Content.Screencast.mapToScreencastDao() =
    RealmCollectedAnswer(
        videoPitchScreencastCollectedAnswer = RealmVideoPitchScreencastCollectedAnswer(
            media = RealmAttachment(
                mediaId = mediaId,
                fileAbsolutePath = filePath,
            ),
        ),
        collectedAnswersType = CollectedAnswersType.SCREENCAST,
    )

/**
 * The converted attachments are collected into a new RealmList, the list type the Realm holder
 * takes.
 */
private fun AnswerEntity.Content.Open.mapToOpenDao() =
    RealmCollectedAnswer(
        openCollectedAnswer = RealmOpenCollectedAnswer(
            text = answer,
            medias = attachments
                .map { it.mapToAttachmentDao() }
                .toCollection(RealmList()),
        ),
    )

/**
 * Only the media id and absolute path are kept; the name is rebuilt from the path on read. A
 * relative file is stored resolved against the working directory.
 */
private fun Attachment.mapToAttachmentDao() = RealmAttachment(
    mediaId = mediaId,
    fileAbsolutePath = file?.absolutePath,
)
