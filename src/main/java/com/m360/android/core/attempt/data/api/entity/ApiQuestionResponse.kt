/*
 * One answer inside an attempt. questionId or pollId names the answered element, and qtype gives
 * the question type that CollectedAnswerMapper needs to pick how the answer is stored.
 */
package com.m360.android.core.attempt.data.api.entity

import com.m360.android.core.attempt.data.api.entity.answer.ApiCollectedAnswer
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.squareup.moshi.Json

class ApiQuestionResponse(
    @Json(name = "question") val questionId: String? = null,
    @Json(name = "poll") val pollId: String? = null,
    val company: String? = null,
    val collectedAnswer: ApiCollectedAnswer? = null,
    @Json(name = "qtype") val questionType: ApiQuestionType? = null,
    val success: Boolean? = null,
    val attempt: String? = null,
)
