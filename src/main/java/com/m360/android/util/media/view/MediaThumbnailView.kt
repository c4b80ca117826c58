/*
 * Builds a thumbnail from three stacked layers in one FrameLayout, so ElementThumbnailView code
 * can fill the image, the darkener and the logo without knowing the layout.
 */
package com.m360.android.util.media.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.m360.android.core.utils.image.ElementThumbnailView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * A media's thumbnail: its image with rounded corners, darkened under the logo of its type.
 */
class MediaThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ElementThumbnailView {

    /**
     * CENTER_CROP fills the whole view and cuts off the overflow, so the rounded corners always
     * fall on the image itself.
     */
    override val backgroundImageView: ImageView = RoundedImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        // Converts 8 dp to pixels: at density 2.0 the radius is 16 px.
        cornerRadius = resources.displayMetrics.density * CORNER_RADIUS_DP
    }
    /**
     * Alpha 96 of 255 lays about 38% black over the image, dimming it under the logo.
     */
    override val backgroundDarkener: View = View(context).apply { setBackgroundColor(Color.argb(DARKENER_ALPHA, 0, 0, 0)) }
    override val logoImageView: ImageView = ImageView(context)

    /**
     * The order of addView is the drawing order: image at the back, darkener over it, logo on top,
     * centred at its own size.
     */
    init {
        addView(backgroundImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(backgroundDarkener, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(logoImageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private companion object {
        const val CORNER_RADIUS_DP = 8
        const val DARKENER_ALPHA = 96
    }
}
