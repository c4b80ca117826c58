/*
 * Computes an offline attempt's module result from its limits, spent time and mode, and from the
 * user answers stored through QuestionsDao. calculate makes the decision and score supplies the
 * percentage.
 */
package com.m360.android.player.courseplayer.data.offline

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.player.courseelements.core.entity.CourseElementEntity
import com.m360.android.player.courseelements.data.dao.QuestionsDao
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.android.player.courseplayer.core.entity.AttemptMode
import com.m360.mobile.util.getOrNull
import javax.inject.Inject

/**
 * The result of an attempt closed offline. Outside a program any attempt is free. In a program it
 * succeeds when it lasted the module's minimum duration and its score, the share in percent of
 * automatically graded questions answered right, reaches the module's threshold. Otherwise a
 * training attempt may be retried and any other fails.
 */
internal class AttemptResultCalculator @Inject constructor(
    private val questionsDao: QuestionsDao,
) {
    fun calculate(attempt: AttemptEntity): ApiModuleResult {
        if (attempt.programId == null) return ApiModuleResult.FREE_ATTEMPT_MODULE
        // Reaching minDuration exactly counts as long enough; the default 0 lets every attempt
        // pass.
        val isLongEnough = attempt.spentTime >= attempt.limits.minDuration
        // Without a threshold, score is never called, so no answers are read.
        val isScoreReached = attempt.limits.successThreshold?.let { score(attempt) >= it } ?: true
        return when {
            isLongEnough && isScoreReached -> ApiModuleResult.OFFLINE_ATTEMPT_MODULE_SUCCESS
            // Reached only when the time or score check failed.
            attempt.mode == AttemptMode.Training -> ApiModuleResult.RETRY
            else -> ApiModuleResult.FAILED
        }
    }

    private fun score(attempt: AttemptEntity): Int {
        // Leaves out polls, open-ended questions, elements that are not Question entities, and
        // those whose isQuestion is false.
        val graded = attempt.elements.filter { it is CourseElementEntity.Question && it.isQuestion && !it.isPoll && !it.isOpenEnded }
        // With nothing graded the score is 100, so any threshold up to 100 is met.
        if (graded.isEmpty()) return 100
        // An answer that is missing or fails to load counts as wrong.
        val right = graded.count { questionsDao.getUserAnswer(attempt.id, it.id).getOrNull()?.success == true }
        // Integer division rounds down: 2 right out of 3 gives 66, which fails a threshold of 67.
        return right * 100 / graded.size
    }
}
