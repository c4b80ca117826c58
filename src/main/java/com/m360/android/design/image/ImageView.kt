/*
 * Gets the Glide request manager for an image view, logging the error and returning null when
 * Glide rejects the view.
 */
package com.m360.android.design.image

import android.widget.ImageView

import com.m360.mobile.util.log.Logger

fun ImageView.getGlideRequestManager(): GlideRequests? {
    return try {
        GlideApp.with(this)
    } catch (e: IllegalArgumentException) {
        Logger.e("getGlideRequestManager", e)
        null
    }
}
