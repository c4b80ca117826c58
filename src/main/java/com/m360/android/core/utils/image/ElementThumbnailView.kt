/*
 * Exposes the three views a thumbnail is drawn into, so a media handler can fill them without
 * knowing the layout.
 */
package com.m360.android.core.utils.image

import android.view.View
import android.widget.ImageView

/**
 * A media's thumbnail: a background image, darkened under the logo of the media's type.
 */
interface ElementThumbnailView {
    val backgroundImageView: ImageView
    val backgroundDarkener: View
    val logoImageView: ImageView
}
