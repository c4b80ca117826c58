/*
 * Declares how to look up the file a media has on the device, returned as an Either with the file
 * on success or a throwable when there is none.
 */
package com.m360.android.media.core.boundary

import com.m360.mobile.util.Either
import java.io.File

interface MediaContentRepository {
    /**
     * The media's file kept on the device, or a failure when it is not there.
     */
    fun getCachedMediaContent(mediaId: String, extension: String?): Either<File, Throwable>
}
