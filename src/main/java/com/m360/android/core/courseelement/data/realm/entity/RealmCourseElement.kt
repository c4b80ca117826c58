/*
 * Converts between the domain CourseElement subtypes (Media, Question and Sheet) and one flat
 * Realm entity, RealmCourseElement. That entity stores every kind in the same row shape: shared
 * fields, plus prefixed columns for each kind, with the kind's enum name held in childType.
 * Reading dispatches on childType and builds the matching subtype from the shared fields and that
 * kind's columns. Writing sets the shared fields first, then calls an overloaded fill function for
 * the kind. modifiedAt round-trips as an ISO string, syncedAt as epoch millis, and string lists go
 * through RealmList wrappers of RealmString.
 */
package com.m360.android.core.courseelement.data.realm.entity

import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.courseelement.core.entity.ApiOpenModeType
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.courseelement.core.entity.CourseElement
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.courseelement.core.entity.Question
import com.m360.android.core.courseelement.core.entity.Sheet
import com.m360.android.core.utils.realm.RealmString

import io.realm.RealmList

import org.joda.time.DateTime

/**
 * CourseElementType.valueOf throws IllegalArgumentException when childType is not an enum constant
 * name. Because this when is an exhaustive expression, adding a constant requires a new branch
 * here.
 */
fun RealmCourseElement.toCourseElement(): CourseElement =
    when (CourseElementType.valueOf(childType)) {
        CourseElementType.MEDIAS -> toMedia()
        // POLLS rows are read as Question too; each reader re-derives courseElementType from
        // childType, so a poll stays a poll after a round trip.
        CourseElementType.QUESTIONS, CourseElementType.POLLS -> toQuestion()
        CourseElementType.SHEETS -> toSheet()
    }

/**
 * A Media row must have mediaCompany and mediaType set, or the !! operators throw
 * NullPointerException. Missing video times read as 0, and missing formats read as an empty list.
 */
private fun RealmCourseElement.toMedia() =
    Media(
        id = id,
        courseElementType = CourseElementType.valueOf(childType),
        author = author,
        name = name,
        modifiedAt = modifiedAt?.let { DateTime.parse(it) },
        linkedMedia = linkedMedia,
        isDownloaded = isDownloaded,
        dependentMedia = dependentMedia.map { realmString -> realmString.value },
        syncedAt = DateTime(syncedAt),
        translatedMediaId = translatedMediaId,
        bitrateMobile = mediaBitrateMobile,
        company = mediaCompany!!,
        mediaType = ApiMedia360Type.valueOf(mediaType!!),
        self = mediaSelf,
        extension = mediaExtension,
        thumbnail = mediaThumbnail,
        url = mediaUrl,
        videoStartTime = mediaVideoStartTime ?: 0,
        videoEndTime = mediaVideoEndTime ?: 0,
        convertedToPdf = convertedToPdf,
        formats = formats?.map { it.value } ?: emptyList()
    )

/**
 * questionType must be non-null and an ApiQuestionType name. Null flags read as false and null
 * lists as empty, so a question saved with empty lists reads back identically.
 */
private fun RealmCourseElement.toQuestion() =
    Question(
        id = id,
        courseElementType = CourseElementType.valueOf(childType),
        author = author,
        name = name,
        modifiedAt = modifiedAt?.let { DateTime.parse(it) },
        linkedMedia = linkedMedia,
        isDownloaded = isDownloaded,
        dependentMedia = dependentMedia.map { realmString -> realmString.value },
        syncedAt = DateTime(syncedAt),
        createdFor = questionCreatedFor,
        description = questionDescription,
        questionType = ApiQuestionType.valueOf(questionType!!),
        isOrder = questionOrder ?: false,
        isYesNo = questionIsYesNo ?: false,
        multiChoiceAnswers = questionMultiChoiceAnswers.orEmpty().map { it.value },
        gapText = questionGapText,
        firstLinkerList = questionFirstLinkerList.orEmpty().map { it.value },
        secondLinkerList = questionSecondLinkerList.orEmpty().map { it.value },
        openMode = questionOpenMode?.let { ApiOpenModeType.valueOf(it) },
        orderList = questionOrderList.orEmpty().map { it.value },
        image = questionImage?.realm?.copyFromRealm(questionImage)
    )

private fun RealmCourseElement.toSheet() =
    Sheet(
        id = id,
        courseElementType = CourseElementType.valueOf(childType),
        author = author,
        name = name,
        modifiedAt = modifiedAt?.let { DateTime.parse(it) },
        linkedMedia = linkedMedia,
        isDownloaded = isDownloaded,
        dependentMedia = dependentMedia.map { realmString -> realmString.value },
        syncedAt = DateTime(syncedAt),
        body = sheetBody
    )

/**
 * language is stored on the row but never read back by toCourseElement, so only the caller chooses
 * the language the element is saved under.
 */
fun CourseElement.toRealmCourseElement(language: String): RealmCourseElement {
    val realmCourseElement = RealmCourseElement(
        id = id,
        childType = courseElementType.name,
        name = name,
        author = author,
        language = language,
        modifiedAt = modifiedAt?.toString(),
        linkedMedia = linkedMedia,
        isDownloaded = isDownloaded,
        dependentMedia = RealmList<RealmString>().apply {
            dependentMedia.forEach { add(RealmString(it)) }
        },
        syncedAt = syncedAt.millis
    )
    // Each overload writes only its own kind's columns and leaves the other kinds' columns
    // untouched on this new entity.
    when (this) {
        is Media -> realmCourseElement.fillRealmCourseElement(this)
        is Question -> realmCourseElement.fillRealmCourseElement(this)
        is Sheet -> realmCourseElement.fillRealmCourseElement(this)
    }
    return realmCourseElement
}

private fun RealmCourseElement.fillRealmCourseElement(media: Media) {
    mediaCompany = media.company
    translatedMediaId = media.translatedMediaId
    // The enum name is stored so that ApiMedia360Type.valueOf in toMedia can rebuild it; renaming
    // a constant makes previously saved rows unreadable.
    mediaType = media.mediaType.name
    mediaSelf = media.self
    mediaExtension = media.extension
    mediaVideoStartTime = media.videoStartTime
    mediaVideoEndTime = media.videoEndTime
    mediaThumbnail = media.thumbnail
    mediaUrl = media.url
    mediaBitrateMobile = media.bitrateMobile
    convertedToPdf = media.convertedToPdf
    // A fresh RealmList is built on every write, so this replaces the previous formats rather than
    // appending to them.
    formats = RealmList<RealmString>().apply {
        media.formats.forEach { add(RealmString(it)) }
    }
}

private fun RealmCourseElement.fillRealmCourseElement(question: Question) {
    questionCreatedFor = question.createdFor
    questionDescription = question.description
    // Stored by name for ApiQuestionType.valueOf in toQuestion; the same rename rule applies as
    // for mediaType.
    questionType = question.questionType.name
    questionOrder = question.isOrder
    questionIsYesNo = question.isYesNo
    questionMultiChoiceAnswers = RealmList<RealmString>().apply {
        question.multiChoiceAnswers.forEach { answer -> add(RealmString(answer)) }
    }
    questionGapText = question.gapText
    questionFirstLinkerList = RealmList<RealmString>().apply {
        question.firstLinkerList.forEach { answer -> add(RealmString(answer)) }
    }
    questionSecondLinkerList = RealmList<RealmString>().apply {
        question.secondLinkerList.forEach { answer -> add(RealmString(answer)) }
    }
    // A null openMode stays null and reads back as null, because toQuestion only calls valueOf
    // when a value is present.
    questionOpenMode = question.openMode?.name
    questionOrderList = RealmList<RealmString>().apply {
        question.orderList.forEach { answer -> add(RealmString(answer)) }
    }
    questionImage = question.image
}

/**
 * Sheets have only one column of their own beyond the shared fields.
 */
private fun RealmCourseElement.fillRealmCourseElement(sheet: Sheet) {
    sheetBody = sheet.body
}
