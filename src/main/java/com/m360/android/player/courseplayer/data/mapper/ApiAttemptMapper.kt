/*
 * Builds the player's AttemptEntity from an ApiAttempt, a lookup of course elements by id and the
 * optional program module. mapToEntity derives the attempt mode first, from the module's course
 * mode and the attempt's result. That mode then decides the fallback for the last played element.
 * The module also supplies the time and score limits. Each course element is converted by its
 * kind, and questions are dispatched on questionType to one builder per question type. Missing
 * global time and progress become zero.
 */
package com.m360.android.player.courseplayer.data.mapper

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.courseelement.core.entity.ApiOpenModeType
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.courseelement.core.entity.CourseElement
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.courseelement.core.entity.Question
import com.m360.android.core.courseelement.core.entity.Sheet
import com.m360.android.core.program.core.entity.ApiCourseMode
import com.m360.android.core.program.core.entity.Module
import com.m360.android.player.courseelements.core.entity.CourseElementEntity
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.android.player.courseplayer.core.entity.AttemptLimits
import com.m360.android.player.courseplayer.core.entity.AttemptMode

fun ApiAttempt.mapToEntity(
    courseElementMap: Map<String, CourseElement>,
    programModule: Module?
): AttemptEntity {
    // The mode is computed before building the entity because mapLastPlayedElementId needs it.
    val mode = programModule.calculateAttemptMode(result)
    return AttemptEntity(
        id,
        course,
        program,
        author,
        mode,
        programModule.limits,
        mapCourseElements(courseElementMap),
        mapLastPlayedElementId(mode),
        globalTime ?: 0L,
        progress ?: 0,
        result?.toEntity()
    )
}

fun Module?.calculateAttemptMode(
    result: ApiModuleResult?
): AttemptMode {
    // Any non-null result leads to a revision mode, even with no module, in which case wasTraining
    // is false. Without a result, a null module gives Learning and otherwise the module's course
    // mode is mapped.
    return if (result != null) {
        mapReplayMode(this?.mode == ApiCourseMode.TRAINING, result)
    } else if (this == null) {
        AttemptMode.Learning
    } else mode.map()
}

/**
 * Only a training module whose result is RETRY or WAIT gives UnsuccessfulTrainingRevision. For
 * example, TRAINING with WAIT gives UnsuccessfulTrainingRevision, while TRAINING with SUCCESS, or
 * EXAMINATION with RETRY, gives Revision.
 */
fun mapReplayMode(
    wasTraining: Boolean,
    result: ApiModuleResult
): AttemptMode =
    if (wasTraining && (result == ApiModuleResult.RETRY || result == ApiModuleResult.WAIT))
        AttemptMode.UnsuccessfulTrainingRevision else AttemptMode.Revision

/**
 * Elements whose id is absent from courseElementMap are dropped, as are those whose mapToEntity
 * returns null, so the result can be shorter than elements. The element's own name is passed only
 * when customNameInModule is true, otherwise null.
 */
private fun ApiAttempt.mapCourseElements(courseElementMap: Map<String, CourseElement>) =
    elements.mapNotNull { element ->
        courseElementMap[element.id]?.mapToEntity(
            element.name.takeIf { element.customNameInModule }
        )
    }

/**
 * When the mode is not active and no element is recorded, this falls back to the id of the last
 * element in the attempt, or null if there are none. In every other case the stored
 * lastPlayedElement is returned unchanged, null included.
 */
private fun ApiAttempt.mapLastPlayedElementId(mode: AttemptMode) =
    if (!mode.isActive() && lastPlayedElement == null)
        elements.lastOrNull()?.id
    else lastPlayedElement

/**
 * moduleName replaces the title only for Media, and Sheet always keeps its own name. Any
 * CourseElement subtype other than Sheet, Media and Question yields null.
 */
fun CourseElement.mapToEntity(moduleName: String? = null): CourseElementEntity? {
    return when (this) {
        is Sheet -> CourseElementEntity.Sheet(
            id = id,
            title = name,
            htmlBody = body,
            linkedMediaId = linkedMedia
        )

        is Media -> CourseElementEntity.MediaElement(
            id = id,
            title = moduleName ?: name,
            mediaType = mediaType.toMediaType()
        )

        is Question -> this.mapToEntity()
        else -> null
    }
}

/**
 * POLL_MC, MULTIPLE_CHOICES and SINGLE_SELECTION share one builder that tells them apart by
 * questionType, and POLL_OPEN and OPEN likewise share mapToOpen. Every type not listed falls
 * through to Other.
 */
fun Question.mapToEntity(): CourseElementEntity.Question =
    when (questionType) {
        ApiQuestionType.TRUE_FALSE -> mapTrueFalse(this)
        ApiQuestionType.LINKER -> mapLinker(this)
        ApiQuestionType.GAP -> mapFillTheGap(this)
        ApiQuestionType.POLL_MC,
        ApiQuestionType.MULTIPLE_CHOICES,
        ApiQuestionType.SINGLE_SELECTION -> mapMultipleChoices(this)

        ApiQuestionType.ORDER -> mapOrder(this)
        ApiQuestionType.AREA -> mapArea(this)

        ApiQuestionType.SCREENCAST_DEMO -> mapScreencast(this)
        ApiQuestionType.VIDEO_PITCH -> mapToVideoPitchEntity(this)

        ApiQuestionType.POLL_OPEN, ApiQuestionType.OPEN -> mapToOpen(this)
        else -> mapOther(this)
    }

/**
 * Like every question builder here, this substitutes an empty string when the question has no
 * name.
 */
private fun mapOther(question: Question) =
    CourseElementEntity.Question.Other(
        id = question.id,
        question = question.name ?: "",
        description = question.description,
        linkedMediaId = question.linkedMedia
    )

private fun mapFillTheGap(question: Question) =
    CourseElementEntity.Question.FillTheGaps(
        id = question.id,
        question = question.name ?: "",
        description = question.description,
        linkedMediaId = question.linkedMedia,
        htmlText = question.gapText ?: ""
    )

/**
 * The pair keeps the two linker lists in order, first list then second list.
 */
private fun mapLinker(question: Question) =
    CourseElementEntity.Question.Linker(
        id = question.id,
        question = question.name ?: "",
        description = question.description,
        linkedMediaId = question.linkedMedia,
        items = Pair(
            question.firstLinkerList,
            question.secondLinkerList
        )
    )

private fun mapTrueFalse(question: Question) =
    CourseElementEntity.Question.TrueFalse(
        id = question.id,
        question = question.name ?: "",
        description = question.description,
        linkedMediaId = question.linkedMedia
    )

/**
 * POLL_MC gives POLL type and the other two give QUESTION, and only SINGLE_SELECTION sets
 * isSingleSelection. Choices are randomized exactly when isOrder is false.
 */
private fun mapMultipleChoices(question: Question) =
    CourseElementEntity.Question.MultipleChoices(
        id = question.id,
        question = question.name ?: "",
        description = question.description,
        linkedMediaId = question.linkedMedia,
        type = if (question.questionType == ApiQuestionType.POLL_MC)
            CourseElementEntity.Type.POLL
        else
            CourseElementEntity.Type.QUESTION,
        choices = question.multiChoiceAnswers,
        isSingleSelection = question.questionType == ApiQuestionType.SINGLE_SELECTION,
        shouldChoicesBeRandomized = question.isOrder.not()
    )

private fun mapOrder(question: Question) =
    CourseElementEntity.Question.Order(
        id = question.id,
        question = question.name ?: "",
        description = question.description,
        linkedMediaId = question.linkedMedia,
        items = question.orderList
    )

/**
 * The question must carry an image, because the !! throws a NullPointerException when it is null.
 * A missing width or height becomes 1.
 */
private fun mapArea(question: Question) =
    CourseElementEntity.Question.Area(
        id = question.id,
        question = question.name ?: "",
        description = question.description,
        linkedMediaId = question.linkedMedia,
        image = question.image!!.run {
            CourseElementEntity.Question.Area.Image(
                id = id,
                company = company,
                extension = extension,
                width = width ?: 1,
                height = height ?: 1,
            )
        }
    )

private fun mapScreencast(question: Question) =
    CourseElementEntity.Question.Screencast(
        id = question.id,
        question = question.name ?: "",
        description = question.description,
        linkedMediaId = question.linkedMedia
    )

private fun mapToVideoPitchEntity(question: Question) =
    CourseElementEntity.Question.VideoPitch(
        id = question.id,
        question = question.name ?: "",
        description = question.description,
        linkedMediaId = question.linkedMedia
    )

/**
 * openMode must be non-null here, because the !! throws a NullPointerException otherwise.
 */
private fun mapToOpen(question: Question) =
    CourseElementEntity.Question.Open(
        id = question.id,
        question = question.name ?: "",
        description = question.description,
        linkedMediaId = question.linkedMedia,
        type = if (question.questionType == ApiQuestionType.POLL_OPEN)
            CourseElementEntity.Type.POLL
        else
            CourseElementEntity.Type.QUESTION,
        openMode = question.openMode!!.toEntity()
    )

/**
 * The when is exhaustive with no else branch, so a new ApiOpenModeType value will not compile
 * until it is mapped here.
 */
private fun ApiOpenModeType.toEntity() = when (this) {
    ApiOpenModeType.MEDIAS -> CourseElementEntity.Question.Open.OpenMode.MEDIAS
    ApiOpenModeType.TEXT -> CourseElementEntity.Question.Open.OpenMode.TEXT
    ApiOpenModeType.BOTH -> CourseElementEntity.Question.Open.OpenMode.BOTH
}

/**
 * A null mode, or any mode other than the three listed, falls back to Learning.
 */
private fun ApiCourseMode?.map(): AttemptMode = when (this) {
    ApiCourseMode.TRAINING -> AttemptMode.Training
    ApiCourseMode.EXAMINATION -> AttemptMode.Examination
    ApiCourseMode.CHALLENGE -> AttemptMode.Challenge
    else -> AttemptMode.Learning
}

/**
 * A null module gives a default AttemptLimits. Otherwise the module's durations are treated as
 * seconds and converted to milliseconds.
 */
val Module?.limits: AttemptLimits
    get() = if (this == null)
        AttemptLimits()
    else {
        // For example, a minDuration of 30 becomes 30000. A maxDuration of 90 becomes 90000, while
        // 0 becomes Long.MAX_VALUE.
        val minDuration = minDuration.times(MILLIS_IN_SECOND)
        // A max duration of 0 means the module has no upper limit
        val maxDuration = maxDuration.times(MILLIS_IN_SECOND).takeIf { it != 0L } ?: Long.MAX_VALUE
        AttemptLimits(
            minDuration = minDuration,
            maxTime = maxDuration,
            successThreshold = minScoreForSuccess
        )
    }

/**
 * Each API result maps to the result of the same name, and the when is exhaustive, so a new
 * ApiModuleResult value must be added here.
 */
fun ApiModuleResult.toEntity() = when(this) {
    ApiModuleResult.RETRY -> AttemptEntity.Result.RETRY
    ApiModuleResult.FAILED -> AttemptEntity.Result.FAILED
    ApiModuleResult.WAIT -> AttemptEntity.Result.WAIT
    ApiModuleResult.SUCCESS -> AttemptEntity.Result.SUCCESS
    ApiModuleResult.PROGRAM_ENDED -> AttemptEntity.Result.PROGRAM_ENDED
    ApiModuleResult.FREE_ATTEMPT_MODULE -> AttemptEntity.Result.FREE_ATTEMPT_MODULE
    ApiModuleResult.OFFLINE_ATTEMPT_MODULE_SUCCESS -> AttemptEntity.Result.OFFLINE_ATTEMPT_MODULE_SUCCESS
}

/**
 * Multiplier used by limits to turn module durations in seconds into milliseconds.
 */
const val MILLIS_IN_SECOND = 1000L
