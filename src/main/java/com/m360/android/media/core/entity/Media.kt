/*
 * The media entity the player works with, and the closed set of kinds a media can be.
 */
package com.m360.android.media.core.entity

/**
 * A media as the player shows it. self is the media's own reference on its host, such as a YouTube
 * video id.
 */
data class Media(
    val id: String,
    val companyId: String?,
    val extension: String?,
    val self: String?,
    val mediaType: Type,
) {
    /**
     * Media kinds, either by hosting service (YouTube, Vimeo, Dailymotion) or by format or file
     * type (PDF, WORD, EXCEL and others).
     */
    enum class Type {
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
}
