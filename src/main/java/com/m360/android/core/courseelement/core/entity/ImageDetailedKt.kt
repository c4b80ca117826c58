@file:JvmName("ImageDetailedKt")

package com.m360.android.core.courseelement.core.entity

import com.m360.android.core.courseelement.data.api.entity.ApiImageDetailed

/**
 * Copies every field one to one and converts or defaults no value here.
 */
fun ApiImageDetailed.toImageDetailed(): ImageDetailed = ImageDetailed(
    id = id,
    type = type,
    author = author,
    company = company,
    name = name,
    modifiedAt = modifiedAt,
    extension = extension,
    thumbnail = thumbnail,
    url = url,
    width = width,
    height = height
)
