/*
 * Converts element summaries between their API, Realm and core forms. Realm keeps the collection
 * as lowercase text, and it is turned back into a type by uppercasing it. A null stored collection
 * throws on that conversion.
 */
package com.m360.android.core.course.data.mapper

import com.m360.android.core.course.core.entity.ElementSummary
import com.m360.android.core.course.data.api.entity.ApiElementCollection
import com.m360.android.core.course.data.api.entity.ApiElementSummary
import com.m360.android.core.course.data.realm.entity.RealmElementSummary
import com.m360.android.core.courseelement.core.entity.CourseElementType

/**
 * Throws IllegalArgumentException when CourseElementType has no value of the same name.
 */
fun ApiElementCollection.toEntity(): CourseElementType = CourseElementType.valueOf(name)

/**
 * For example, SHEETS is stored as "sheets".
 */
fun ApiElementSummary.toRealm() = RealmElementSummary(id, collection.name.lowercase(), name)

/**
 * The stored collection is matched to a CourseElementType whatever its case.
 */
fun RealmElementSummary.toEntity() =
    ElementSummary(id, CourseElementType.valueOf(collectionStringValue!!.uppercase()), name)
