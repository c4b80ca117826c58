/*
 * Lets a caller draw an image into an ImageView without knowing where the image comes from.
 */
package com.m360.mobile.util.ui

import android.widget.ImageView

interface Image {
    fun showInto(imageView: ImageView)
}
