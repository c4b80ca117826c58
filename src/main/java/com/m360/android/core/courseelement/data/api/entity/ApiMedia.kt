/*
 * Describes a media course element as Moshi maps it from JSON, with several properties read from
 * keys under other names, such as "media", "type", "startTime" and "convertedToPDF".
 */
package com.m360.android.core.courseelement.data.api.entity

import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

/**
 * Only id, company and mediaType lack defaults, so an object missing any of them cannot be read;
 * every other property falls back to null, or to false for convertedToPdf.
 */
@JsonClass(generateAdapter = true)
class ApiMedia(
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

    @Json(name = "company")
    val company: String,

    @Json(name = "type")
    val mediaType: ApiMedia360Type,

    @Json(name = "self")
    val self: String? = null,

    @Json(name = "extension")
    val extension: String? = null,

    @Json(name = "startTime")
    val videoStartTime: Int? = null,

    @Json(name = "endTime")
    val videoEndTime: Int? = null,

    @Json(name = "thumbnail")
    val thumbnail: String? = null,

    @Json(name = "url")
    val url: String? = null,

    @Json(name = "bitrateMobile")
    val bitrateMobile: String? = null,

    @Json(name = "convertedToPDF")
    val convertedToPdf: Boolean = false,

    @Json(name = "formats")
    val formats: List<String>? = null,
) : ApiCourseElement()
