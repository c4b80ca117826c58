/*
 * Carries optional text and attached media alongside CollectedAnswer's sent and success flags.
 */
package com.m360.android.core.attempt.core.entity.answer

import com.m360.android.core.attachment.core.entity.Attachment

class OpenCollectedAnswer(
    val text: String?,
    val medias: List<Attachment>,
    sent: Boolean?,
    success: Boolean?,
) : CollectedAnswer(sent, success) {
    /**
     * Recomputed from medias on each read, so it follows the current list and keeps its order.
     */
    val mediasIds: List<String?>
        get() = medias.map(Attachment::mediaId)
}
