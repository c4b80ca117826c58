/*
 * Base of every model answer, holding whether it was sent and whether it succeeded; either may be
 * unknown.
 */
package com.m360.android.core.attempt.core.entity.answer

abstract class CollectedAnswer(
    val sent: Boolean?,
    val success: Boolean?,
)
