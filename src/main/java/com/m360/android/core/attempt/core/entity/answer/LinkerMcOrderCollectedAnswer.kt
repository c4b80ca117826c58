/*
 * Carries a list of nullable integer answers plus CollectedAnswer's sent and success flags.
 */
package com.m360.android.core.attempt.core.entity.answer

class LinkerMcOrderCollectedAnswer(
    val answers: List<Int?>,
    sent: Boolean?,
    success: Boolean?,
) : CollectedAnswer(sent, success)
