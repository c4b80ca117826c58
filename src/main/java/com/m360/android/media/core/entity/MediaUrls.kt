/*
 * Builds image and thumbnail URLs for media, either from a media's self reference on its host or
 * from the backend media API URL, media id and company.
 */
package com.m360.android.media.core.entity

object YoutubeMedia {
    fun getThumbnailUrl(self: String) = "https://img.youtube.com/vi/$self/0.jpg"
}

object DailymotionMedia {
    fun getThumbnailUrl(self: String) = "https://www.dailymotion.com/thumbnail/video/$self"
}

/**
 * The preview image of a video hosted by the backend.
 */
object VideoMedia {
    fun getImageUrl(mediaApiUrl: String, mediaId: String, companyId: String?) =
        "$mediaApiUrl/medias/get/videos/$mediaId/thumbnail?company=$companyId"
}

object ImageMedia {
    fun getImageUrl(mediaApiUrl: String, mediaId: String, companyId: String?) =
        "$mediaApiUrl/medias/get/images/$mediaId?company=$companyId"
}
