/*
 * Carries at most one media attachment, which may be null, plus CollectedAnswer's sent and success
 * flags.
 */
package com.m360.android.core.attempt.core.entity.answer

import com.m360.android.core.attachment.core.entity.Attachment

class VideoPitchScreencastCollectedAnswer(
    val media: Attachment?,
    sent: Boolean?,
    success: Boolean?,
) : CollectedAnswer(sent, success)
