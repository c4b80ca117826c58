/*
 * Gives every video handler the same preview address, thumbnail colour and symbol. Each subclass
 * then only has to say how its video is opened, through createViewIntent.
 */
package com.m360.android.util.media.handler.video

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.m360.android.R
import com.m360.android.core.network.api.Api
import com.m360.android.core.utils.image.SimpleMedia
import com.m360.android.media.core.entity.VideoMedia
import com.m360.android.offline.download.FileManager
import com.m360.android.util.media.handler.base.BaseMediaHandler

/**
 * Videos share their look, and the backend serves a preview image of every video media.
 */
abstract class BaseVideoMediaHandler(fileManager: FileManager, api: Api) : BaseMediaHandler(fileManager, api) {

    /**
     * The thumbnail flag is ignored, so full and small previews get the same image address.
     */
    override fun getMediaPreviewUrl(media: SimpleMedia, thumbnail: Boolean): String =
        VideoMedia.getImageUrl(mediaApiUrl, media.id, media.companyId)

    @ColorRes
    override fun getBackgroundColor(): Int = R.color.doc_background_video

    @DrawableRes
    override fun getSymbol(media: SimpleMedia): Int = R.drawable.ic_video
}
