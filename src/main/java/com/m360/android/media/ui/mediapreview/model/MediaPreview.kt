package com.m360.android.media.ui.mediapreview.model

/**
 * What a media preview shows: the media's title.
 */
data class MediaPreview(val title: String)
