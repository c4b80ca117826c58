/*
 * Models one course attempt and decides which position a player may open. Positions run from 0 to
 * elements.size, where elements.size marks the end, one past the last element. The index helpers
 * compute a position and then pass it to checkIndexAccessible. That check throws
 * CantGetNextContentException when an element index lies beyond getLastAccessibleElementIndex, or
 * when the end is requested before isFinished holds. Both rules rest on the last played element
 * and on whether it isCompleted for the given answers map.
 */
package com.m360.android.player.courseplayer.core.entity

import com.m360.android.player.courseelements.core.entity.AnswerEntity
import com.m360.android.player.courseelements.core.entity.CourseElementEntity
import com.m360.mobile.util.extensions.indexOfOrNull
import kotlin.math.max

data class AttemptEntity(
    val id: String,
    val courseId: String,
    val programId: String?, // optional
    val userId: String,
    val mode: AttemptMode,
    val limits: AttemptLimits,
    val elements: List<CourseElementEntity>,
    val lastPlayedElementId: String?,
    val spentTime: Long,
    val progress: Int,
    val result: Result?,
) {
    enum class Result {
        RETRY, FAILED, WAIT,
        SUCCESS,
        PROGRAM_ENDED,
        FREE_ATTEMPT_MODULE,
        OFFLINE_ATTEMPT_MODULE_SUCCESS,
    }

    /**
     * Null when lastPlayedElementId is null or matches no element. It is computed at construction,
     * so each copy recomputes it.
     */
    val lastPlayedElementIndex = elements.indexOfOrNull { it.id == lastPlayedElementId }
    val lastPlayedCourseElement: CourseElementEntity? = lastPlayedElementIndex?.let(elements::get)

    /**
     * first throws NoSuchElementException when no element has this id.
     */
    fun getElement(elementId: String) = elements.first { it.id == elementId }

    /**
     * Returns -1 for an unknown id.
     */
    fun getElementIndex(elementId: String) = elements.indexOfFirst { it.id == elementId }

    /**
     * An empty list counts as finished. Otherwise the attempt is finished only when the last
     * played element is the final one and is completed.
     */
    private fun isFinished(answers: Map<String, AnswerEntity>) = when {
        elements.isEmpty() -> true
        lastPlayedElementIndex == null -> false
        else -> {
            val isLastElement = lastPlayedElementIndex >= elements.lastIndex
            // The !! cannot fail here, because a non-null index means the element was found.
            val isCompleted = lastPlayedCourseElement!!
                .isCompleted(answers, isInProgram = programId != null)
            isLastElement && isCompleted
        }
    }

    /**
     * End marker one past the last element. For example, 3 elements give endIndex 3, while element
     * indices run 0..2.
     */
    private val endIndex: Int = elements.size

    fun getStartCourseElementIndex(answers: Map<String, AnswerEntity>): Int = when {
        // In an active mode, or while unfinished, play resumes at the last played element, or at 0
        // if there is none. Only a finished, non-active attempt starts at the end.
        mode.isActive() || isFinished(answers).not() -> lastPlayedElementIndex ?: 0
        else -> endIndex
    }

    fun getChosenCourseElementIndex(answers: Map<String, AnswerEntity>, elementId: String) =
        getElementIndex(elementId).also { checkIndexAccessible(answers, it) }

    /**
     * Example: with 3 elements and the id at index 2, the result 3 equals endIndex, so the
     * finished rule applies instead of the element bound.
     */
    fun getNextCourseElementIndex(answers: Map<String, AnswerEntity>, elementId: String) =
        (getElementIndex(elementId) + 1).also { checkIndexAccessible(answers, it) }

    fun getEndIndex(answers: Map<String, AnswerEntity>) = endIndex.also { checkEndAccessible(answers) }

    /**
     * Sends endIndex to the finished check and every other index to the last-accessible bound.
     */
    fun checkIndexAccessible(answers: Map<String, AnswerEntity>, courseElementIndex: Int) {
        if (courseElementIndex == endIndex) {
            checkEndAccessible(answers)
        } else {
            checkElementAccessible(answers, courseElementIndex)
        }
    }

    private fun checkElementAccessible(answers: Map<String, AnswerEntity>, courseElementIndex: Int) {
        if (courseElementIndex > getLastAccessibleElementIndex(answers)) {
            throw CantGetNextContentException()
        }
    }

    private fun checkEndAccessible(answers: Map<String, AnswerEntity>) {
        if (!isFinished(answers)) {
            throw CantGetNextContentException()
        }
    }

    fun getLastAccessibleElementIndex(answers: Map<String, AnswerEntity>): Int {
        // The last played element is always accessible; in an active mode the element
        // after it also becomes accessible once the last played one is completed.
        val lastPlayedIndex = lastPlayedElementIndex ?: return 0
        if (elements.isEmpty()) return 0

        // Safe to force, since a non-null lastPlayedIndex means the element exists.
        val isLastPlayedCompleted = lastPlayedCourseElement!!
            .isCompleted(answers, isInProgram = programId != null)
        val isNextElementAccessible = mode.isActive() && isLastPlayedCompleted
        // Example: last played index 1, active mode and element 1 completed gives 2. A non-active
        // mode keeps 1.
        val lastAccessibleElementIndex = if (isNextElementAccessible) {
            lastPlayedIndex + 1
        } else {
            lastPlayedIndex
        }
        return lastAccessibleElementIndex
    }

    /**
     * Save the last displayed index but update to the new element if it is more distant to go from
     * the starting point than the last displayed one.
     * So even if we move backward in Free Attempt Module, the last element displayed remains the
     * one reached the furthest from the beginning.
     */
    fun updateAttemptForNewShownElement(
        elementIndex: Int,
    ) = copy(
        lastPlayedElementId = elements[max(lastPlayedElementIndex ?: -1, elementIndex)].id,
    )
}
