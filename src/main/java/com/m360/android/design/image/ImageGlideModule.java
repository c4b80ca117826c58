/*
 * Glide calls registerComponents once when it initialises, so the loader added there applies to
 * every request in the app.
 */
package com.m360.android.design.image;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * The app's Glide module: lets Glide load a SpecifiedSizeUrl, sized to its target view. Glide's
 * annotation processor generates GlideApp and GlideRequests from it.
 */
@GlideModule
public final class ImageGlideModule extends AppGlideModule {
    /**
     * Prepending puts this loader ahead of any other registered for the same model class, so
     * SpecifiedSizeUrl requests reach it first and produce an InputStream.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Fully qualified: this file is processed before the Kotlin classes it names are compiled.
        registry.prepend(com.m360.android.design.image.SpecifiedSizeUrl.class, InputStream.class,
                new com.m360.android.design.image.SpecifiedSizeModelLoaderFactory());
    }

    /**
     * Returning false stops Glide from scanning the manifest for older-style modules, so this
     * annotated module alone configures it.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
