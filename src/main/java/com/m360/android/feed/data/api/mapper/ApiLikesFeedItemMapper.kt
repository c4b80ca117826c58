/*
 * Maps API like-collection types to course element types by constant name.
 */
package com.m360.android.feed.data.api.mapper

import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.feed.data.api.entity.ApiLikesFeedItemSelf

/**
 * valueOf throws IllegalArgumentException when no CourseElementType constant shares the name.
 */
fun ApiLikesFeedItemSelf.ApiLikeCollectionType.toCourseElementType(): CourseElementType =
    CourseElementType.valueOf(name)
