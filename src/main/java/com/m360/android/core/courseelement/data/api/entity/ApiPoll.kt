/*
 * Describes a poll course element received from the API, mapping keys such as "_id", "qtype" and
 * "media" to Kotlin names. Moshi generates its adapter. "_id" and "qtype" have no defaults, so an
 * object lacking either fails to parse, while any other absent key takes its declared default.
 */
package com.m360.android.core.courseelement.data.api.entity

import com.m360.android.core.courseelement.core.entity.ApiOpenModeType
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
class ApiPoll(
    @Json(name = "_id")
    override val id: String,
    @Json(name = "author")
    val author: String? = null,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "modifiedAt")
    val modifiedAt: DateTime? = null,
    @Json(name = "media")
    val linkedMedia: String? = null,
    @Json(name = "createdFor")
    val createdFor: String? = null,
    @Json(name = "description")
    val description: String? = null,
    @Json(name = "qtype")
    val questionType: ApiQuestionType,
    @Json(name = "order")
    val order: Boolean = false,
    @Json(name = "answers")
    val answers: List<String>? = null,
    @Json(name = "openMode")
    val openMode: ApiOpenModeType? = null
) : ApiCourseElement()
