/*
 * Opens a full-screen viewer for media, either by looking a media record up by id or by opening an
 * image URL directly. The id path runs on the injected coroutine scope. It fetches the record on
 * the IO dispatcher with Freshness.NOW, then asks the injected handler factory for a handler
 * matching the media type and starts its preview.
 */
package com.m360.android.richtext

import android.content.Context
import com.m360.android.core.courseelement.core.boundary.CourseElementRepository
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.utils.Freshness
import com.m360.android.core.utils.image.MediaHandler
import com.m360.android.media.ui.viewer.image.FullScreenImageViewerActivity
import com.m360.mobile.util.Either
import com.m360.mobile.util.coroutines.Dispatchers
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MediaViewerLauncherImpl @Inject constructor(
    private val coroutineScope: CoroutineScope,
    private val mediaRepository: CourseElementRepository,
    private val mediaHandlerFactory: MediaHandler.Factory,
) : MediaViewerLauncher {
    override fun launchMediaViewerById(context: Context, id: String) {
        coroutineScope.launch {
            val mediaEither = withContext(Dispatchers.IO) {
                mediaRepository.getMedia(id = id, Freshness.NOW)
            }
            // Only Either.First is acted on; a failed lookup ends the coroutine silently, with
            // nothing shown.
            if (mediaEither is Either.First) {
                showMedia(context, mediaEither.value)
            }
        }
    }

    override fun launchMediaViewerByUrl(context: Context, url: String) {
        // Needs no lookup, so the activity starts at once on the caller's thread.
        context.startActivity(FullScreenImageViewerActivity.newUrlIntent(context, url))
    }

    private fun showMedia(context: Context, media: Media) {
        val mediaHandler = mediaHandlerFactory.create(media.mediaType)
        mediaHandler.startPreview(context, media)
    }
}
