package com.m360.android.core.course.data.realm.entity

import io.realm.RealmObject

/**
 * collectionStringValue holds the collection as the API names it, e.g. "sheets".
 */
open class RealmElementSummary(
    open var id: String = "",
    open var collectionStringValue: String? = null,
    open var name: String? = null,
) : RealmObject()
