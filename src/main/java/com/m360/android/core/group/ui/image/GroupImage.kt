/*
 * Loads a group's picture from the media API into an ImageView with Glide, showing a solid
 * group-colored placeholder while loading and center-cropping the result. The Glide signature
 * comes from the group image data, so a new modification date makes Glide fetch the image again
 * instead of reusing the cached copy.
 */
package com.m360.android.core.group.ui.image

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.ObjectKey
import com.m360.android.core.R
import com.m360.android.design.image.getGlideRequestManager
import com.m360.mobile.util.ui.Image
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

data class GroupImage(
    private val baseApiUrl: String,
    val companyId: String?,
    private val groupImageData: GroupImageData
) : Image {

    override fun showInto(imageView: ImageView) {
        // Returns without loading anything when the view yields no Glide request manager.
        val glide = imageView.getGlideRequestManager() ?: return
        glide.load(getUrl())
            .placeholder(
                ColorDrawable(ContextCompat.getColor(imageView.context, R.color.group))
            )
            .centerCrop()
            .signature(getSignature())
            .into(imageView)
    }

    private fun getUrl() = "$baseApiUrl/medias/group/${groupImageData.groupId}?company=$companyId"

    // Without a modification date, the cache key changes once a week (start of Monday).
    private fun getSignature(): Key {
        val modifiedAt = groupImageData.modifiedAt
        val date =
            modifiedAt ?: DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay()
        // Copying the data keeps the groupId in the key, so each group gets its own cache entry.
        val key = groupImageData.copy(modifiedAt = date)
        return ObjectKey(key)
    }
}
