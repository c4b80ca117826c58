/*
 * A Glide bitmap transformation that draws a drawable at its intrinsic size, centred over the
 * decoded bitmap. The disk cache key combines the class name with a hash of the drawable's
 * constant state, or of the drawable itself when it has none. Loads that use the same overlay
 * resource can therefore reuse cached results.
 */
package com.m360.android.design.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource

import java.security.MessageDigest

class OverlayTransformation(
    val drawable: Drawable,
) : Transformation<Bitmap> {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Depends on the class name and the drawable, drawables of one resource sharing its state.
        messageDigest.update(this::class.qualifiedName.orEmpty().toByteArray(Key.CHARSET))
        messageDigest.update((drawable.constantState ?: drawable).hashCode().toString().toByteArray(Key.CHARSET))
    }

    override fun transform(
        context: Context,
        resource: Resource<Bitmap>,
        outWidth: Int,
        outHeight: Int,
    ): Resource<Bitmap> {
        // Draws straight onto the incoming bitmap and returns the same resource. outWidth and
        // outHeight are ignored, so the canvas takes the bitmap's own size.
        val canvas = Canvas(resource.get())
        // Centres the overlay: a 200x100 bitmap with a 48x48 drawable gives left 76, top 26, right
        // 124 and bottom 74. A drawable larger than the bitmap gets negative offsets.
        val left = (canvas.width - drawable.intrinsicWidth) / 2
        val top = (canvas.height - drawable.intrinsicHeight) / 2
        val right = left + drawable.intrinsicWidth
        val bottom = top + drawable.intrinsicHeight

        drawable.setBounds(left, top, right, bottom)
        drawable.draw(canvas)

        return resource
    }
}
