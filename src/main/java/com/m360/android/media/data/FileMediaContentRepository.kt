/*
 * Answers media content lookups from the file manager's offline files only, with no network
 * access.
 */
package com.m360.android.media.data

import com.m360.android.media.core.boundary.MediaContentRepository
import com.m360.android.offline.download.FileManager
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import java.io.File
import java.io.FileNotFoundException

/**
 * A media's content is its offline file, when it was downloaded.
 */
class FileMediaContentRepository(private val fileManager: FileManager) : MediaContentRepository {
    /**
     * A null file from the file manager becomes a Failure holding a FileNotFoundException that
     * names the media id; a found file is wrapped in Success.
     */
    override fun getCachedMediaContent(mediaId: String, extension: String?): Either<File, Throwable> =
        fileManager.getOfflineMediaFile(mediaId, extension)?.let { Success(it) }
            ?: Failure(FileNotFoundException("Media $mediaId is not on the device"))
}
