/*
 * Models the elements of a course (sheets, media and the various question kinds) as a sealed
 * hierarchy and decides whether each element counts as completed. Every element carries an id, an
 * optional linked media id and a Type. isCompleted looks the element's id up in a map of answers
 * keyed by element id. Questions need a sent answer, except open-ended ones outside a program,
 * while sheets and media are always complete. Only MultipleChoices and Open let callers set the
 * type, which is how a question can be a poll.
 */
package com.m360.android.player.courseelements.core.entity

import com.m360.android.media.core.entity.Media

sealed class CourseElementEntity {
    abstract val id: String

    abstract val linkedMediaId: String?

    abstract val type: Type

    val isPoll: Boolean
        get() = this.type == Type.POLL

    /**
     * True for every Question subclass except Other, including one whose type was set to POLL, so
     * a poll still needs a sent answer to be completed.
     */
    val isQuestion: Boolean
        get() = this is Question && this !is Question.Other

    /**
     * A missing answer counts the same as an unsent one. Example: an Open question with no entry
     * in answers gets false from the lookup, so it is completed only when isInProgram is false.
     */
    fun isCompleted(answers: Map<String, AnswerEntity>, isInProgram: Boolean): Boolean =
        when {
            isQuestion -> (answers[id]?.isSent ?: false) || isSkippableQuestion(isInProgram)
            else -> true
        }

    // Open-ended questions may be skipped outside of a program
    private fun isSkippableQuestion(isInProgram: Boolean): Boolean =
        this is Question && isOpenEnded && !isInProgram

    enum class Type {
        SHEET,
        MEDIA,
        QUESTION,
        POLL
    }

    data class Sheet(
        override val id: String,
        val title: String?,
        val htmlBody: String?,
        override val linkedMediaId: String?
    ) : CourseElementEntity() {
        override val type = Type.SHEET
    }

    /**
     * linkedMediaId defaults to the element's own id, so a media element links to itself unless
     * another id is passed.
     */
    data class MediaElement(
        override val id: String,
        override val linkedMediaId: String? = id,
        val title: String?,
        val mediaType: Media.Type
    ) : CourseElementEntity() {
        override val type = Type.MEDIA
    }

    sealed class Question : CourseElementEntity() {
        /**
         * Fixed to QUESTION here; MultipleChoices and Open override it through a constructor
         * parameter, so only they can report POLL.
         */
        override val type = Type.QUESTION

        abstract val question: String

        abstract val description: String?

        open val isOpenEnded: Boolean = false

        data class TrueFalse(
            override val id: String,
            override val question: String,
            override val description: String?,
            override val linkedMediaId: String?
        ) : Question()

        data class FillTheGaps(
            override val id: String,
            override val question: String,
            override val description: String?,
            override val linkedMediaId: String?,
            val htmlText: String
        ) : Question()

        data class MultipleChoices(
            override val id: String,
            override val question: String,
            override val description: String?,
            override val linkedMediaId: String?,
            override val type: Type = Type.QUESTION,
            val choices: List<String>,
            val isSingleSelection: Boolean,
            val shouldChoicesBeRandomized: Boolean
        ) : Question()

        data class Linker(
            override val id: String,
            override val question: String,
            override val description: String?,
            override val linkedMediaId: String?,
            val items: Pair<List<String>, List<String>>
        ) : Question()

        data class Order(
            override val id: String,
            override val question: String,
            override val description: String?,
            override val linkedMediaId: String?,
            val items: List<String>
        ) : Question()

        /**
         * Screencast, Open and VideoPitch set isOpenEnded to true, which is what lets
         * isSkippableQuestion pass them when the course is not in a program.
         */
        data class Screencast(
            override val id: String,
            override val question: String,
            override val description: String?,
            override val linkedMediaId: String?
        ) : Question() {
            override val isOpenEnded = true
        }

        data class Open(
            override val id: String,
            override val question: String,
            override val description: String?,
            override val linkedMediaId: String?,
            override val type: Type = Type.QUESTION,
            val openMode: OpenMode
        ) : Question() {
            override val isOpenEnded = true

            enum class OpenMode {
                MEDIAS, TEXT, BOTH
            }
        }

        data class VideoPitch(
            override val id: String,
            override val question: String,
            override val description: String?,
            override val linkedMediaId: String?
        ) : Question() {
            override val isOpenEnded = true
        }

        data class Area(
            override val id: String,
            override val question: String,
            override val description: String?,
            override val linkedMediaId: String?,
            val image: Image
        ) : Question() {
            data class Image(
                val id: String,
                val company: String?,
                val extension: String?,
                val width: Int,
                val height: Int
            )
        }

        /**
         * isQuestion excludes this kind, so isCompleted returns true for it whatever the answers
         * map holds.
         */
        data class Other(
            override val id: String,
            override val question: String,
            override val description: String?,
            override val linkedMediaId: String?
        ) : Question()
    }
}
