/*
 * Shows a user's banner in an ImageView through Glide, fetched from the API's per-user banner path
 * wrapped in SpecifiedSizeUrl. The request signature is the user data with its modification date,
 * or the start of the current week, so Glide keeps serving the cached banner until that value
 * changes.
 */
package com.m360.android.core.user.ui.image

import android.widget.ImageView
import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.ObjectKey
import com.m360.android.design.image.getGlideRequestManager
import com.m360.android.design.image.SpecifiedSizeUrl
import com.m360.mobile.util.ui.Image
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants.MONDAY

/**
 * As a data class, banners with the same base URL and user data compare equal.
 */
data class UserBanner(
    private val baseApiUrl: String,
    private val userImageData: UserImageData,
) : Image {

    override fun showInto(imageView: ImageView) {
        imageView.getGlideRequestManager()
            ?.load(SpecifiedSizeUrl(getBannerUrl()))
            ?.signature(signature)
            ?.into(imageView)
    }

    private fun getBannerUrl(): String {
        // For base "api" and user ID "42" this gives "api/medias/user/42/banner"; a trailing slash
        // on the base would double it.
        return "$baseApiUrl/medias/user/${userImageData.userId}/banner"
    }

    // Without a modification date, the cache key changes once a week (start of the current week)
    private val signature: Key
        get() = ObjectKey(
            userImageData.copy(
                modifiedAt = userImageData.modifiedAt
                    ?: DateTime.now().withDayOfWeek(MONDAY).withTimeAtStartOfDay(),
            ),
        )
}
