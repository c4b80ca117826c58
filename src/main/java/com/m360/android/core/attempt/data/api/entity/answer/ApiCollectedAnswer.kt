/*
 * One subclass per JSON shape of answer. Because the hierarchy is sealed, the adapter's write side
 * can branch on every subclass without a fallback.
 */
package com.m360.android.core.attempt.data.api.entity.answer

/**
 * An answer as the server sends it. Its JSON shape tells the kind apart, see
 * ApiCollectedAnswerJsonAdapter.
 */
sealed class ApiCollectedAnswer

data class ApiTFCollectedAnswer(val answer: Boolean?) : ApiCollectedAnswer()

/**
 * Area answers travel as two coordinates, but they have no model answer once stored.
 */
data class ApiAreaCollectedAnswer(val x: Float, val y: Float) : ApiCollectedAnswer()

data class ApiGapCollectedAnswer(val list: List<String>) : ApiCollectedAnswer()

/**
 * One class serves multiple choices, linker and order, because all three send a plain list of
 * numbers.
 */
data class ApiLinkerMcOrderCollectedAnswer(val list: List<Number>) : ApiCollectedAnswer()

data class ApiOpenCollectedAnswer(val text: String?, val medias: List<ApiAttachment>) : ApiCollectedAnswer()

data class ApiVideoPitchScreencastCollectedAnswer(val media: ApiAttachment) : ApiCollectedAnswer()

data class ApiAttachment(val mediaId: String, val fileAbsolutePath: String? = null)
