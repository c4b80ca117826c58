/*
 * Adapts the app's ImageLoadingCallback to Glide's RequestListener, forwarding load failure and
 * load success.
 */
package com.m360.android.design.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object GlideUtil {
    /**
     * Null without a callback. The listener lets Glide go on drawing into iv either way.
     */
    fun callbackToListener(callback: ImageLoadingCallback?, iv: ImageView): RequestListener<Drawable>? =
        callback?.let {
            // Built only when a callback exists, so requests without one carry no listener at all.
            object : RequestListener<Drawable> {
                /**
                 * Returning false leaves Glide to handle the failure as usual, for instance by
                 * showing its error drawable.
                 */
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    callback.onError()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning false lets Glide set the drawable on the target itself; returning
                    // true would leave the view unset.
                    callback.onSuccess()
                    return false
                }
            }
        }
}
