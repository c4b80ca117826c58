/*
 * Describes a question course element and how Moshi maps its JSON keys to properties, with a
 * generated adapter built the same way as ApiPollJsonAdapter. It carries the same keys as a poll
 * plus yes/no, gap text, linker lists, an order list and an image.
 */
package com.m360.android.core.courseelement.data.api.entity

import com.m360.android.core.courseelement.core.entity.ApiOpenModeType
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

/**
 * Only id and questionType lack defaults, so the generated adapter fails when "_id" or "qtype" is
 * missing. Any other key may be absent and then takes its default. The non-null Booleans still
 * reject an explicit null.
 */
@JsonClass(generateAdapter = true)
class ApiQuestion(
   @Json(name = "_id") override val id: String,
   @Json(name = "author") val author: String? = null,
   @Json(name = "name") val name: String? = null,
   @Json(name = "modifiedAt") val modifiedAt: DateTime? = null,
   @Json(name = "media") val linkedMedia: String? = null,
   @Json(name = "createdFor") val createdFor: String? = null,
   @Json(name = "description") val description: String? = null,
   @Json(name = "qtype") val questionType: ApiQuestionType,
   @Json(name = "order") val order: Boolean = false,
   @Json(name = "questionYN") val isYesNoQuestion: Boolean = false,
   @Json(name = "answers") val multiChoiceAnswers: List<String>? = null,
   @Json(name = "questionText") val gapQuestionText: String? = null,
   @Json(name = "list1") val linkerList1: List<String>? = null,
   @Json(name = "list2") val linkerList2: List<String>? = null,
   @Json(name = "openMode") val openMode: ApiOpenModeType? = null,
   @Json(name = "list") val orderList: List<String>? = null,
   @Json(name = "image") val image: ApiImageDetailed? = null
   ): ApiCourseElement()
