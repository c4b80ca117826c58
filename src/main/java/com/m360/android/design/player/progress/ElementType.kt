/*
 * Five constants, declared in a fixed order that their ordinal values follow.
 */
package com.m360.android.design.player.progress

enum class ElementType {
    SHEET,
    MEDIA,
    QUESTION,
    POLL,
    END,
}
