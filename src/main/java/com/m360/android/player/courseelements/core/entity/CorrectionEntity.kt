/*
 * Domain model of a graded answer's correction, one subclass per question kind, each carrying its
 * kind-specific data beside the three shared fields. CorrectionMappers builds these from API
 * responses and Realm records and stores them back. It chooses the subclass by which correction
 * field is set, so every kind needs its own field there.
 */
package com.m360.android.player.courseelements.core.entity

/**
 * The correction of the element courseElementId. success tells whether the user's answer was right
 * (null when nothing was graded) and text is the correction's explanation.
 */
sealed class CorrectionEntity {
    abstract val courseElementId: String
    abstract val success: Boolean?
    abstract val text: String?

    data class TrueFalse(
        override val courseElementId: String,
        override val success: Boolean?,
        override val text: String?,
        val answer: Boolean,
    ) : CorrectionEntity()

    /**
     * correction holds one GapCorrection per entry of the stored gaps list, in the same order.
     */
    data class FillTheGaps(
        override val courseElementId: String,
        override val success: Boolean?,
        override val text: String?,
        val correction: List<GapCorrection>,
    ) : CorrectionEntity() {
        /**
         * Every answer accepted for one gap.
         */
        data class GapCorrection(val allSolutions: List<String>)
    }

    data class MultipleChoices(
        override val courseElementId: String,
        override val success: Boolean?,
        override val text: String?,
        val correction: List<Int>,
    ) : CorrectionEntity()

    data class Order(
        override val courseElementId: String,
        override val success: Boolean?,
        override val text: String?,
        val correction: List<Item>,
    ) : CorrectionEntity() {
        data class Item(val label: String, val index: Int)
    }

    data class Area(
        override val courseElementId: String,
        override val success: Boolean?,
        override val text: String?,
        val correction: List<Zone>,
    ) : CorrectionEntity() {
        /**
         * A rectangle of the question image; its edges belong to it.
         */
        data class Zone(val x: Float, val y: Float, val width: Float, val height: Float) {
            /**
             * For example, with x 10 and width 20, point x values 10 and 30 pass and 30.5 fails. y
             * is tested the same way against height, and both tests must pass. A negative width or
             * height gives an empty range, so no point is contained.
             */
            fun contains(point: AnswerEntity.Content.Area.Point) =
                point.x in x..(x + width) && point.y in y..(y + height)
        }
    }

    data class Linker(
        override val courseElementId: String,
        override val success: Boolean?,
        override val text: String?,
        val correction: List<Int>,
    ) : CorrectionEntity()

    /**
     * Open, video pitch and screencast questions, and polls: nothing to grade automatically.
     */
    data class ManuallyCorrected(
        override val courseElementId: String,
        override val success: Boolean?,
        override val text: String?,
    ) : CorrectionEntity()
}
