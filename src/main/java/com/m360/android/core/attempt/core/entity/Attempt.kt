/*
 * Holds one learner's attempt at a course: its element summaries, progress, collected question
 * responses and optional SCORM data. isClosed depends only on a result being set, and isScorm only
 * on scormAttempt being present; finished is a separate flag that neither getter reads.
 */
package com.m360.android.core.attempt.core.entity

import com.m360.android.core.course.core.entity.ElementSummary
import com.m360.android.scorm.core.entity.ScormAttempt
import org.joda.time.DateTime

data class Attempt(
    var id: String,
    var createdAt: DateTime? = null,
    var author: String,
    var course: String,
    var program: String? = null,
    var elements: List<ElementSummary>? = null,
    var progress: Int = 0,
    var lastPlayedElement: String? = null,
    val responses: MutableList<QuestionResponse> = mutableListOf(),
    var isStarted: Boolean = false,
    var scormAttempt: ScormAttempt? = null, // null if this is not a SCORM attempt
    var result: ApiModuleResult? = null, // null if this is an "ongoing" attempt
    var finished: Boolean = false
) {
    val isClosed: Boolean
        get() = result != null

    val isScorm: Boolean
        get() = scormAttempt != null
}
