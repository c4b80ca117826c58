/*
 * A Moshi-serialisable course element holding a sheet's id, author, name, modification time,
 * linked media and body, with Moshi generating its JSON adapter from the @Json key names; only _id
 * is required.
 */
package com.m360.android.core.courseelement.data.api.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
class ApiSheet(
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
    @Json(name = "body")
    val body: String? = null,
) : ApiCourseElement()
