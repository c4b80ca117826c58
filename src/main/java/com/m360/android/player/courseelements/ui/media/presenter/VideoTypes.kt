package com.m360.android.player.courseelements.ui.media.presenter

import com.m360.android.media.core.entity.Media

/**
 * The media types shown as a video: their image gets the video overlay.
 */
internal val videoTypes = setOf(Media.Type.VIDEO, Media.Type.VIMEO, Media.Type.YOUTUBE, Media.Type.DAILYMOTION)
