/*
 * Carries one nullable boolean answer plus CollectedAnswer's sent and success flags.
 */
package com.m360.android.core.attempt.core.entity.answer

class TFCollectedAnswer(
    val answer: Boolean?,
    sent: Boolean?,
    success: Boolean?,
) : CollectedAnswer(sent, success)
