/*
 * Converts API course element payloads into core entities, choosing the mapper by the payload's
 * concrete subtype. Each mapper copies the shared fields (id, author, name, modification time,
 * linked media), tags the result with its CourseElementType and stamps syncedAt with the time of
 * mapping. Polls and questions both become Question and differ only by courseElementType. Nullable
 * API lists turn into empty lists, so consumers never receive null collections.
 */
package com.m360.android.core.courseelement.core.entity.correction

import com.m360.android.core.courseelement.core.entity.CourseElement
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.courseelement.core.entity.Question
import com.m360.android.core.courseelement.core.entity.Sheet
import com.m360.android.core.courseelement.core.entity.toImageDetailed
import com.m360.android.core.courseelement.data.api.entity.ApiCourseElement
import com.m360.android.core.courseelement.data.api.entity.ApiMedia
import com.m360.android.core.courseelement.data.api.entity.ApiPoll
import com.m360.android.core.courseelement.data.api.entity.ApiQuestion
import com.m360.android.core.courseelement.data.api.entity.ApiSheet

import org.joda.time.DateTime

fun ApiCourseElement.toCourseElement(): CourseElement {
    // The when has no else branch, so a new API subtype fails to compile here until it gets its
    // own mapper.
    return when (this) {
        is ApiMedia -> toMedia()
        is ApiQuestion -> toQuestion()
        is ApiPoll -> toPoll()
        is ApiSheet -> toSheet()
    }
}

fun ApiMedia.toMedia(): Media {
    // syncedAt records when this mapping ran, not a server value. translatedMediaId repeats id. Null
    // video times become 0 and null formats become an empty list.
    return Media(
        id = id,
        courseElementType = CourseElementType.MEDIAS,
        author = author,
        name = name,
        modifiedAt = modifiedAt,
        linkedMedia = linkedMedia,
        syncedAt = DateTime.now(),
        translatedMediaId = id,
        bitrateMobile = bitrateMobile,
        company = company,
        mediaType = mediaType,
        self = self,
        extension = extension,
        thumbnail = thumbnail,
        url = url,
        videoStartTime = videoStartTime ?: 0,
        videoEndTime = videoEndTime ?: 0,
        convertedToPdf = convertedToPdf,
        formats = formats ?: emptyList(),
    )
}

/**
 * Null answer, linker and order lists become empty lists, and an image is converted only when one
 * is present, otherwise it stays null.
 */
fun ApiQuestion.toQuestion(): Question {
    return Question(
        id = id,
        courseElementType = CourseElementType.QUESTIONS,
        author = author,
        name = name,
        modifiedAt = modifiedAt,
        linkedMedia = linkedMedia,
        syncedAt = DateTime.now(),
        createdFor = createdFor,
        description = description,
        questionType = questionType,
        isOrder = order,
        isYesNo = isYesNoQuestion,
        multiChoiceAnswers = multiChoiceAnswers ?: emptyList(),
        gapText = gapQuestionText,
        firstLinkerList = linkerList1 ?: emptyList(),
        secondLinkerList = linkerList2 ?: emptyList(),
        openMode = openMode,
        orderList = orderList ?: emptyList(),
        image = image?.toImageDetailed(),
    )
}

/**
 * Poll answers fill multiChoiceAnswers. Polls have no yes/no flag, gap text, linker lists, order
 * list or image, so these get false, null or empty values, and POLLS is the only thing that tells
 * them apart from real questions.
 */
fun ApiPoll.toPoll(): Question {
    return Question(
        id = id,
        courseElementType = CourseElementType.POLLS,
        author = author,
        name = name,
        modifiedAt = modifiedAt,
        linkedMedia = linkedMedia,
        syncedAt = DateTime.now(),
        createdFor = createdFor,
        description = description,
        questionType = questionType,
        isOrder = order,
        isYesNo = false,
        multiChoiceAnswers = answers ?: emptyList(),
        gapText = null,
        firstLinkerList = emptyList(),
        secondLinkerList = emptyList(),
        openMode = openMode,
        orderList = emptyList(),
        image = null,
    )
}

/**
 * Besides the shared fields, a sheet keeps only its body, passed through unchanged.
 */
fun ApiSheet.toSheet(): Sheet {
    return Sheet(
        id = id,
        courseElementType = CourseElementType.SHEETS,
        author = author,
        name = name,
        modifiedAt = modifiedAt,
        linkedMedia = linkedMedia,
        syncedAt = DateTime.now(),
        body = body,
    )
}
