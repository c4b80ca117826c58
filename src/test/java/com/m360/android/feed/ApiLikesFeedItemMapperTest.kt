/*
 * Maps every value of the feed's like-collection enum through toCourseElementType and expects the
 * CourseElementType of the same name. valueOf throws for a collection with no namesake, which
 * fails the test.
 */
package com.m360.android.feed

import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.feed.data.api.entity.ApiLikesFeedItemSelf.ApiLikeCollectionType
import com.m360.android.feed.data.api.mapper.toCourseElementType
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 37: mapping a feed like to an element type. */
class ApiLikesFeedItemMapperTest {
    @Test
    fun `every liked collection maps to the element type of the same name`() {
        ApiLikeCollectionType.values().forEach { assertEquals(CourseElementType.valueOf(it.name), it.toCourseElementType()) }
        assertEquals(CourseElementType.POLLS, ApiLikeCollectionType.POLLS.toCourseElementType())
    }
}
