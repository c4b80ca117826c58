package com.m360.android.core.courseelement.data.api.entity.correction

/**
 * A correct zone of an area question: a rectangle in the question image's coordinates.
 */
data class ApiAreaCorrectionItem(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
)
