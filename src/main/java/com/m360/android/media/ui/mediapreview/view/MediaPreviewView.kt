/*
 * A plain text view that displays a media preview's title. Each setMediaPreview call replaces the
 * text.
 */
package com.m360.android.media.ui.mediapreview.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.m360.android.media.ui.mediapreview.model.MediaPreview

class MediaPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextView(context, attrs) {

    fun setMediaPreview(mediaPreview: MediaPreview) {
        text = mediaPreview.title
    }
}
