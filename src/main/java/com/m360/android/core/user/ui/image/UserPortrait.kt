/*
 * Shows a user's portrait in an ImageView through Glide, fetched from the API's per-user media
 * path, with the user icon as placeholder while the image is pending. Its signature is the user
 * data with its modification date or the start of the current week, so cached portraits stay in
 * use until that value changes.
 */
package com.m360.android.core.user.ui.image

import android.widget.ImageView
import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.ObjectKey
import com.m360.android.core.R
import com.m360.android.design.image.getGlideRequestManager
import com.m360.mobile.util.ui.Image
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants.MONDAY

data class UserPortrait(
    private val baseApiUrl: String,
    private val userImageData: UserImageData,
) : Image {

    override fun showInto(imageView: ImageView) {
        imageView.getGlideRequestManager()
            ?.load(portraitUrl)
            ?.signature(signature)
            ?.placeholder(R.drawable.ic_user)
            ?.into(imageView)
    }

    private val portraitUrl: String
        get() {
            // For user ID "42" this gives "<base>/medias/user/42", the banner path without its
            // "/banner" suffix.
            return "$baseApiUrl/medias/user/${userImageData.userId}"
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
