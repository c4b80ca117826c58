/*
 * Models a learner's answer to one course element. A sealed Content subtype for each question kind
 * holds the chosen values, alongside flags for poll, sent state and correctness.
 */
package com.m360.android.player.courseelements.core.entity

import com.m360.android.core.attachment.core.entity.Attachment

data class AnswerEntity(
    val courseElementId: String,
    val content: Content,
    val isPoll: Boolean = false,
    val isSent: Boolean = false,
    val isCorrect: Boolean? = null,
) {
    sealed class Content {
        data class TrueFalse(val answer: Boolean) : Content()
        /**
         * Entries are nullable, so an unfilled gap can stay null at its position.
         */
        data class FillTheGaps(val answer: List<String?>) : Content()
        data class MultipleChoices(val answer: List<Int>) : Content()
        data class Order(val answer: List<Int>) : Content()
        data class Linker(val answer: List<Int>) : Content()
        data class Area(val answer: Point) : Content() {
            data class Point(val x: Float, val y: Float)
        }

        // Manually corrected
        data class VideoPitch(val mediaId: String, val filePath: String?) : Content()
        data class Open(val answer: String?, val attachments: List<Attachment>) : Content()
        data class Screencast(val mediaId: String, val filePath: String?) : Content()

        object Other : Content()
    }

    /**
     * Computed once at construction by matching the exact content class: VideoPitch, Open and
     * Screencast give true; Other and the automatically corrected kinds give false.
     */
    val isManuallyCorrected: Boolean = listOf(
        Content.VideoPitch::class,
        Content.Open::class,
        Content.Screencast::class,
    ).contains(content::class)
}
