/*
 * Handles uploaded file media. It builds proxy and preview URLs from the media API base, then
 * opens a media in one of two ways: in the PDF viewer when it was converted to PDF, or by
 * downloading it and passing on an intent for the stored file. The download runs in a main-thread
 * coroutine that shows a cancellable progress dialog. It turns FileManager's DownloadCallback into
 * a suspend call and shows an error dialog when no file results. Icon and background color come
 * from the constructor, so one class can serve several file types.
 */
package com.m360.android.util.media.handler.document

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.m360.android.R
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.network.api.Api
import com.m360.android.core.utils.image.SimpleMedia
import com.m360.android.media.ui.viewer.pdf.view.PdfViewerActivity
import com.m360.android.offline.download.FileManager
import com.m360.android.offline.download.utils.DownloadCallback
import com.m360.android.util.media.handler.base.BaseMediaHandler
import com.m360.android.util.media.utils.OfflineMediaIntentFactory
import com.m360.mobile.util.coroutines.Dispatchers

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class FileMediaHandler(
    private val fileManager: FileManager,
    api: Api,
    @DrawableRes private val symbol: Int,
    @ColorRes private val backgroundColor: Int,
) : BaseMediaHandler(fileManager, api) {

    @DrawableRes
    override fun getSymbol(media: SimpleMedia): Int = symbol

    @ColorRes
    override fun getBackgroundColor(): Int = backgroundColor

    override fun getFullMediaUrl(media: Media): String {
        // Converted media use the /pdf variant of the proxy path, for example
        // .../medias/proxy/<company>/<id>/pdf.
        return if (media.convertedToPdf) {
            "$mediaApiUrl/medias/proxy/${media.company}/${media.id}/pdf"
        } else {
            "$mediaApiUrl/medias/proxy/${media.company}/${media.id}"
        }
    }

    override fun getMediaPreviewUrl(media: SimpleMedia, thumbnail: Boolean): String {
        return "$mediaApiUrl/medias/get/slideshow/${media.id}?company=${media.companyId}&thumbnail=$thumbnail"
    }

    override fun createViewIntent(
        context: Context,
        media: Media,
        intentCreated: (Intent?) -> Unit,
    ) {

        // Converted media open by id in the PDF viewer with no download. Other media take the
        // download path, where the callback runs later, and only if a file is obtained.
        if (media.convertedToPdf) {
            intentCreated(PdfViewerActivity.createIntent(context, media.id))
        } else {
            downloadAndCreateFileIntent(context, media, intentCreated)
        }
    }

    private fun downloadAndCreateFileIntent(
        context: Context,
        media: Media,
        intentCreated: (Intent) -> Unit,
    ) {
        CoroutineScope(Dispatchers.main).launch {
            // Cancelling the dialog, for example with the back key, asks FileManager to stop this
            // media's download.
            val progressDialog = createAndShowProgressDialog(context) {
                fileManager.cancelDownload(media.id)
            }

            val file = downloadFile(media)
            // The dialog is dismissed once the download resolves, before the intent or the error
            // is shown.
            progressDialog.dismiss()

            if (file != null) {
                intentCreated(
                    OfflineMediaIntentFactory().getMediaIntent(
                        context,
                        file
                    )
                )
            } else {
                AlertDialog.Builder(context)
                    .setMessage(R.string.error_download_file)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .show()
            }
        }
    }

    private suspend fun downloadFile(media: Media): File? = suspendCancellableCoroutine {
        fileManager.downloadMedia(
            media,
            getFullMediaUrl(media),
            object : DownloadCallback {
                override fun started(id: String) = Unit
                // An error resumes with null, which leads to the error dialog instead of an
                // exception.
                override fun error(e: Exception?, id: String) = it.resume(null)
                // On success, the file is looked up in FileManager's offline storage by media id
                // and extension.
                override fun finished(id: String) = it.resume(fileManager.getOfflineMediaFile(media.id, media.extension))
                // Cancelling the continuation stops the launched coroutine at downloadFile, so
                // neither the intent nor the error dialog follows.
                override fun cancel(id: String) { it.cancel() }
            },
            null
        )
    }

    private fun createAndShowProgressDialog(
        context: Context,
        cancelCallback: () -> Unit,
    ): ProgressDialog = ProgressDialog(context).apply {
        setMessage(context.getString(R.string.loading))
        setOnCancelListener { cancelCallback() }
        show()
    }
}
