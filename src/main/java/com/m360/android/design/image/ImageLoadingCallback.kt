/*
 * GlideUtil's listener calls onError when a load fails and onSuccess when the image is ready.
 */
package com.m360.android.design.image

/**
 * Told how loading an image into a view ended.
 */
interface ImageLoadingCallback {
    fun onSuccess()

    fun onError()
}
