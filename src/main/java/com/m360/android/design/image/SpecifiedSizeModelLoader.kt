/*
 * A Glide model loader that asks for an image at the size Glide is loading it. It appends the
 * target width and height to the URL's query as w and h, then passes the rewritten URL to the
 * wrapped GlideUrl loader, which fetches the stream.
 */
package com.m360.android.design.image

import android.net.Uri

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader

import java.io.InputStream

class SpecifiedSizeModelLoader(
    private val urlModelLoader: ModelLoader<GlideUrl, InputStream>,
) : ModelLoader<SpecifiedSizeUrl, InputStream> {
    override fun buildLoadData(
        model: SpecifiedSizeUrl,
        width: Int,
        height: Int,
        options: Options,
    ): ModelLoader.LoadData<InputStream>? {
        val imageUri = Uri.parse(model.imageUrl)
        // Example at 300x200: "img.png?x=1" becomes "img.png?x=1&w=300&h=200", and "img.png"
        // becomes "img.png?w=300&h=200".
        var newQuery = imageUri.encodedQuery.orEmpty()
        val separator = if (newQuery.isEmpty()) "" else "&"
        newQuery += "${separator}w=$width&h=$height"
        // The other parts stay encoded as given, so escaped characters keep their meaning.
        val modelToLoad = imageUri.buildUpon().encodedQuery(newQuery).build()

        return urlModelLoader.buildLoadData(GlideUrl(modelToLoad.toString()), width, height, options)
    }

    /**
     * Accepts every SpecifiedSizeUrl.
     */
    override fun handles(model: SpecifiedSizeUrl): Boolean = true
}
