/*
 * Maps an ApiMedia360Type to the MediaHandler used to preview that kind of media. Every call
 * constructs a new handler and passes the same injected FileManager and Api to each one, so
 * handlers share those dependencies but nothing else from this factory. Spreadsheet,
 * word-processor, slideshow and attachment types share FileMediaHandler and differ only by the
 * drawable and background colour resources passed in. Types without a case here, and null, fall
 * back to EmptyMediaHandler instead of failing.
 */
package com.m360.android.util.media.factory

import com.m360.android.R
import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.network.api.Api
import com.m360.android.core.utils.image.MediaHandler
import com.m360.android.offline.download.FileManager
import com.m360.android.util.media.handler.EmptyMediaHandler
import com.m360.android.util.media.handler.FlashMediaHandler
import com.m360.android.util.media.handler.ImageMediaHandler
import com.m360.android.util.media.handler.ScormMediaHandler
import com.m360.android.util.media.handler.document.EmbedMediaHandler
import com.m360.android.util.media.handler.document.FileMediaHandler
import com.m360.android.util.media.handler.document.GoogleDocMediaHandler
import com.m360.android.util.media.handler.document.PdfMediaHandler
import com.m360.android.util.media.handler.document.SlideShareMediaHandler
import com.m360.android.util.media.handler.video.DailymotionMediaHandler
import com.m360.android.util.media.handler.video.VideoMediaHandler
import com.m360.android.util.media.handler.video.VimeoMediaHandler
import com.m360.android.util.media.handler.video.YoutubeMediaHandler
import javax.inject.Inject

class MediaHandlerFactory @Inject constructor(
        private val fileManager: FileManager,
        private val api: Api
) :
        MediaHandler.Factory {
    override fun create(type: ApiMedia360Type?): MediaHandler {
        // Because of the else branch, a new ApiMedia360Type value compiles without changes here
        // and yields an EmptyMediaHandler until a case is added.
        return when (type) {
            ApiMedia360Type.DAILYMOTION -> DailymotionMediaHandler(
                    fileManager,
                    api
            )
            ApiMedia360Type.YOUTUBE -> YoutubeMediaHandler(
                    fileManager,
                    api
            )
            ApiMedia360Type.IMAGE -> ImageMediaHandler(
                    fileManager,
                    api
            )
            ApiMedia360Type.SLIDESHARE -> SlideShareMediaHandler(
                    fileManager,
                    api
            )
            ApiMedia360Type.GOOGLEDOC -> GoogleDocMediaHandler(
                    fileManager,
                    api
            )
            ApiMedia360Type.EMBED -> EmbedMediaHandler(
                    fileManager,
                    api
            )
            ApiMedia360Type.VIMEO -> VimeoMediaHandler(
                    fileManager,
                    api
            )
            ApiMedia360Type.VIDEO -> VideoMediaHandler(
                    fileManager,
                    api
            )
            ApiMedia360Type.SCORM -> ScormMediaHandler(
                    fileManager,
                    api
            )
            ApiMedia360Type.FLASH -> FlashMediaHandler(
                    fileManager,
                    api
            )
            ApiMedia360Type.PDF -> PdfMediaHandler(
                    fileManager,
                    api
            )
            // Slideshows and attachments use the generic dots icon with the same doc background
            // colour as WORD, so they differ from WORD only in the icon resource.
            ApiMedia360Type.SLIDESHOW, ApiMedia360Type.ATTACHMENT -> FileMediaHandler(
                    fileManager,
                    api,
                    R.drawable.ic_dots,
                    R.color.doc_background_doc
            )
            // Excel files get their own icon and the xls background colour.
            ApiMedia360Type.EXCEL -> FileMediaHandler(
                    fileManager,
                    api,
                    R.drawable.ic_excel,
                    R.color.doc_background_xls
            )
            ApiMedia360Type.WORD -> FileMediaHandler(
                    fileManager,
                    api,
                    R.drawable.ic_word,
                    R.color.doc_background_doc
            )
            else -> EmptyMediaHandler()
        }
    }
}
