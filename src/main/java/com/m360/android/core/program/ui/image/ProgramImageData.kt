/*
 * Pairs a program id with an optional modification time, defaulting to null.
 */
package com.m360.android.core.program.ui.image

import org.joda.time.DateTime

data class ProgramImageData(
    val programId: String,
    val modifiedAt: DateTime? = null
)
