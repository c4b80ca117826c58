/*
 * Loads a video's thumbnail into an ImageView through Glide, center-cropped, with a signature
 * built from the whole VideoImageData. The signature carries the modification date, or this week's
 * Monday at midnight, so Glide reuses the cached thumbnail until that value changes.
 */
package com.m360.android.core.training.ui.image

import android.widget.ImageView
import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.ObjectKey
import com.m360.android.core.utils.image.toSimpleMedia
import com.m360.android.design.image.getGlideRequestManager
import com.m360.mobile.util.ui.Image
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants.MONDAY

class VideoThumbnail(private val videoImageData: VideoImageData) : Image {

    override fun showInto(imageView: ImageView) {
        // When no request manager is returned, the chain stops and the view is left untouched.
        imageView.getGlideRequestManager()
            ?.load(url)
            ?.centerCrop()
            ?.signature(signature)
            ?.into(imageView)
    }

    /**
     * Resolved again by the media handler on each access; a null result still goes to Glide.
     */
    private val url: String?
        get() = videoImageData.mediaHandler.getThumbUrlString(videoImageData.media.toSimpleMedia())

    // Without a modification date, the cache key changes once a week (start of the current week)
    private val signature: Key
        get() = ObjectKey(
            videoImageData.copy(
                modifiedAt = videoImageData.modifiedAt
                    ?: DateTime.now().withDayOfWeek(MONDAY).withTimeAtStartOfDay(),
            ),
        )
}
