/*
 * Carries a list of text answers plus CollectedAnswer's sent and success flags.
 */
package com.m360.android.core.attempt.core.entity.answer

class GapCollectedAnswer(
    val answers: List<String>,
    sent: Boolean?,
    success: Boolean?,
) : CollectedAnswer(sent, success)
