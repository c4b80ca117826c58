/*
 * A Glide factory that wraps the registry's GlideUrl-to-InputStream loader in a
 * SpecifiedSizeModelLoader. Sized URLs then go through the same stream fetching as plain URLs.
 */
package com.m360.android.design.image

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

import java.io.InputStream

class SpecifiedSizeModelLoaderFactory : ModelLoaderFactory<SpecifiedSizeUrl, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<SpecifiedSizeUrl, InputStream> {
        val urlModelLoader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
        return SpecifiedSizeModelLoader(urlModelLoader)
    }

    override fun teardown() {
        // no-op
    }
}
