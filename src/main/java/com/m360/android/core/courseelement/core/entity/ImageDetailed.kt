/*
 * Defines a Realm-stored image record, plus an extension that builds one from the API image model
 * by copying each field unchanged.
 */
package com.m360.android.core.courseelement.core.entity

import com.m360.android.core.courseelement.data.api.entity.ApiImageDetailed
import io.realm.RealmObject

/**
 * Open, with a default on every parameter, so Realm can subclass it and create instances through a
 * no-argument constructor.
 */
open class ImageDetailed(
    var id: String = "",
    var type: String? = null,
    var author: String? = null,
    var company: String? = null,
    var name: String? = null,
    var modifiedAt: String? = null,
    var extension: String? = null,
    var thumbnail: String? = null,
    var url: String? = null,
    var width: Int? = null,
    var height: Int? = null
) : RealmObject()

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
