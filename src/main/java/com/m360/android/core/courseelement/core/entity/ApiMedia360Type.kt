/*
 * The kinds of media element the server can send.
 */
package com.m360.android.core.courseelement.core.entity

enum class ApiMedia360Type {
    DAILYMOTION,
    YOUTUBE,
    IMAGE,
    SLIDESHARE,
    GOOGLEDOC,
    EMBED,
    VIMEO,
    VIDEO,
    SCORM,
    FLASH,
    PDF,
    SLIDESHOW,
    ATTACHMENT,
    EXCEL,
    WORD,
}
