/*
 * An order-type correction entry that pairs a label with an index, read from the "label" and
 * "index" JSON keys.
 */
package com.m360.android.core.courseelement.data.api.entity.correction

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiOrderCorrectionItem(

    @Json(name = "label") val label: String,

    @Json(name = "index") val index: Int
) : ApiLinkerOrOrderCorrectionItem()
