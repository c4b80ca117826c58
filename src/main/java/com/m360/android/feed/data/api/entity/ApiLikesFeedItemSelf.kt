/*
 * Wraps the enum naming the course element collections a like can point to.
 */
package com.m360.android.feed.data.api.entity

class ApiLikesFeedItemSelf {
    /**
     * The collection of a liked course element.
     */
    enum class ApiLikeCollectionType {
        SHEETS,
        MEDIAS,
        QUESTIONS,
        POLLS,
    }
}
