/*
 * Marks an image URL for the loader that appends the requested width and height.
 */
package com.m360.android.design.image

data class SpecifiedSizeUrl(val imageUrl: String)
