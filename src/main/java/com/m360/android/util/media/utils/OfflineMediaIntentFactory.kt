/*
 * Turns a file in the app's storage into a view intent that another app can open, by sharing it as
 * a content URI.
 */
package com.m360.android.util.media.utils

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

class OfflineMediaIntentFactory {
    /**
     * Views a file of the app with the device's viewer for its type, which is given read access to
     * it through the app's file provider.
     */
    fun getMediaIntent(context: Context, file: File): Intent {
        // The authority must match a FileProvider the app declares, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        // The extension is lowercased, so a.MP4 is looked up as mp4. An unknown or missing
        // extension gives a null type.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
