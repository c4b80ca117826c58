/*
 * Models a question course element: the common CourseElement properties plus question content such
 * as the question type, yes/no and order flags, answer lists, gap text, two linker lists, an open
 * mode and an optional image. Equality, hashing and the text form are written by hand, and all
 * three cover the same twenty-one constructor properties in declaration order. A new constructor
 * property must be added to all three, or questions differing only in it compare equal.
 */
package com.m360.android.core.courseelement.core.entity

import org.joda.time.DateTime

/**
 * isDownloaded defaults to false and dependentMedia to an empty list, so builders may omit them.
 * name, isDownloaded and dependentMedia are var and can change after construction.
 */
data class Question(
        override val id: String,
        override val courseElementType: CourseElementType,
        override val author: String?,
        override var name: String?,
        override val modifiedAt: DateTime?,
        override val linkedMedia: String?,
        override var isDownloaded: Boolean = false,
        override var dependentMedia: List<String> = emptyList(),
        override val syncedAt: DateTime,
        val createdFor: String?,
        val description: String?,
        val questionType: ApiQuestionType,
        val isYesNo: Boolean,
        val multiChoiceAnswers: List<String>,
        val isOrder: Boolean,
        val gapText: String?,
        val firstLinkerList: List<String>,
        val secondLinkerList: List<String>,
        val openMode: ApiOpenModeType?,
        val orderList: List<String>,
        val image: ImageDetailed?
) : CourseElement() {

    /**
     * Two questions are equal only when every property matches. Lists compare element by element
     * in order, so answers [a, b] and [b, a] differ, and two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A Sheet or other CourseElement with the same id never equals a Question.
        if (other !is Question) return false

        if (id != other.id) return false
        if (courseElementType != other.courseElementType) return false
        if (author != other.author) return false
        if (name != other.name) return false
        if (modifiedAt != other.modifiedAt) return false
        if (linkedMedia != other.linkedMedia) return false
        // Download state counts, so a downloaded and a not-yet-downloaded copy of one question are
        // unequal.
        if (isDownloaded != other.isDownloaded) return false
        if (dependentMedia != other.dependentMedia) return false
        if (syncedAt != other.syncedAt) return false
        if (createdFor != other.createdFor) return false
        if (description != other.description) return false
        if (questionType != other.questionType) return false
        if (isYesNo != other.isYesNo) return false
        if (multiChoiceAnswers != other.multiChoiceAnswers) return false
        if (isOrder != other.isOrder) return false
        if (gapText != other.gapText) return false
        if (firstLinkerList != other.firstLinkerList) return false
        if (secondLinkerList != other.secondLinkerList) return false
        if (openMode != other.openMode) return false
        if (orderList != other.orderList) return false
        if (image != other.image) return false

        return true
    }

    /**
     * Folds each property's hash into the running value with multiplier 31, in the same order as
     * equals, so equal questions hash alike. Changing name, isDownloaded or dependentMedia after
     * the object is stored as a hash key changes its hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + courseElementType.hashCode()
        // A null author adds 0, so the value just becomes 31 times the previous result.
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (modifiedAt?.hashCode() ?: 0)
        result = 31 * result + (linkedMedia?.hashCode() ?: 0)
        // Booleans add 1 for true and 0 for false.
        result = 31 * result + (if (isDownloaded) 1 else 0)
        result = 31 * result + dependentMedia.hashCode()
        result = 31 * result + syncedAt.hashCode()
        result = 31 * result + (createdFor?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + questionType.hashCode()
        result = 31 * result + (if (isYesNo) 1 else 0)
        result = 31 * result + multiChoiceAnswers.hashCode()
        result = 31 * result + (if (isOrder) 1 else 0)
        result = 31 * result + (gapText?.hashCode() ?: 0)
        result = 31 * result + firstLinkerList.hashCode()
        result = 31 * result + secondLinkerList.hashCode()
        result = 31 * result + (openMode?.hashCode() ?: 0)
        result = 31 * result + orderList.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Question(id=$id, courseElementType=$courseElementType" +
                ", author=$author, name=$name, modifiedAt=$modifiedAt" +
                ", linkedMedia=$linkedMedia, isDownloaded=$isDownloaded" +
                ", dependentMedia=$dependentMedia, syncedAt=$syncedAt" +
                ", createdFor=$createdFor, description=$description" +
                ", questionType=$questionType, isYesNo=$isYesNo" +
                ", multiChoiceAnswers=$multiChoiceAnswers, isOrder=$isOrder" +
                ", gapText=$gapText, firstLinkerList=$firstLinkerList" +
                ", secondLinkerList=$secondLinkerList, openMode=$openMode" +
                ", orderList=$orderList, image=$image)"
    }
}
