/*
 * A UI model for the player progress list: an ordered list of elements, each with its own active,
 * highlight and finished flags. A factory builds the end element with a fixed id and the END type.
 */
package com.m360.android.design.player.progress

data class PlayerProgressUiModel(
    val elements: List<Element>,
) {
    data class Element(
        val id: String,
        val type: ElementType,
        val isActive: Boolean = false,
        val isHighlight: Boolean = false,
        val isFinished: Boolean = false,
    ) {
        companion object {
            const val END_ELEMENT_ID = "end"

            fun createEndElement(
                isActive: Boolean = false,
                isHighlight: Boolean = false,
                isFinished: Boolean = false,
            ) = Element(
                id = END_ELEMENT_ID,
                type = ElementType.END,
                isActive = isActive,
                isHighlight = isHighlight,
                isFinished = isFinished,
            )
        }
    }

    /**
     * The index of the first active element, or -1 when no element is active; any later active
     * element is ignored.
     */
    val activeIndex: Int get() = elements
        .indexOfFirst { it.isActive }
}
