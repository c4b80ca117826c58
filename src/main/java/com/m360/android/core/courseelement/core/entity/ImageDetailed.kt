package com.m360.android.core.courseelement.core.entity

import io.realm.RealmObject

/**
 * Realm requires an open class and a no-arg constructor, which the defaults on every parameter
 * supply.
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
