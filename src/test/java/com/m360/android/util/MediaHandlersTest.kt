/*
 * Covers the media handler factory, thumbnails, previews, document downloads and the viewer
 * activities under Robolectric against the BackendTest fake. setUp builds a fresh Activity whose
 * shadow records each started intent, so preview returns the next one, or null when nothing was
 * started. The shadow MimeTypeMap learns the pdf extension so that a media with extension "pdf"
 * can resolve to application/pdf, as the download test expects. Loads that run in the background
 * are awaited with awaitUntil, polling backend.requests, started activities or the latest dialog.
 */
package com.m360.android.util

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.m360.android.BackendTest
import com.m360.android.R
import com.m360.android.app
import com.m360.android.awaitUntil
import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.courseelement.data.api.entity.ApiMedia
import com.m360.android.graph
import com.m360.android.media.ui.viewer.WebViewerActivity
import com.m360.android.media.ui.viewer.image.FullScreenImageViewerActivity
import com.m360.android.media.ui.viewer.pdf.view.PdfViewerActivity
import com.m360.android.util.media.view.MediaThumbnailView
import com.makeramen.roundedimageview.RoundedImageView
import java.io.File
import kotlinx.coroutines.MainScope
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs 33 to 35: media handlers by type, media previews and the viewer screens. */
@RunWith(RobolectricTestRunner::class)
class MediaHandlersTest : BackendTest() {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
    }

    /**
     * Every media gets company c1 and a url of "files/" followed by its id. Only type, self,
     * extension and convertedToPdf vary between tests.
     */
    private fun media(id: String, type: ApiMedia360Type, self: String? = null, extension: String? = null, convertedToPdf: Boolean = false) =
        Media(id, CourseElementType.MEDIAS, null, "Name", null, null, syncedAt = DateTime.now(), bitrateMobile = null, company = "c1",
            mediaType = type, self = self, extension = extension, thumbnail = null, url = "files/$id", videoStartTime = 0, videoEndTime = 0,
            convertedToPdf = convertedToPdf, formats = emptyList())

    /**
     * Reading nextStartedActivity consumes that intent, so each call sees only what its own
     * preview started.
     */
    private fun preview(media: Media): Intent? {
        graph.mediaHandlerFactory.create(media.mediaType).startPreview(activity, media)
        return shadowOf(activity).nextStartedActivity
    }

    private fun alertMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString()

    @Test
    fun `job 33 - each media type gets its handler, a new one per call`() {
        // Four document types share the file handler, and every other type has a handler of its
        // own name.
        val expected = mapOf(
            "DAILYMOTION" to "Dailymotion", "YOUTUBE" to "Youtube", "IMAGE" to "Image", "SLIDESHARE" to "SlideShare", "GOOGLEDOC" to "GoogleDoc",
            "EMBED" to "Embed", "VIMEO" to "Vimeo", "VIDEO" to "Video", "SCORM" to "Scorm", "FLASH" to "Flash", "PDF" to "Pdf",
            "SLIDESHOW" to "File", "ATTACHMENT" to "File", "EXCEL" to "File", "WORD" to "File",
        )
        // Every enum value is checked, so a type missing from the map fails with a name that
        // starts with "null".
        ApiMedia360Type.values().forEach { assertEquals("${expected[it.name]}MediaHandler", graph.mediaHandlerFactory.create(it)::class.simpleName) }
        assertEquals("EmptyMediaHandler", graph.mediaHandlerFactory.create(null)::class.simpleName)
        // Two calls for the same type must return distinct handler instances.
        assertNotSame(graph.mediaHandlerFactory.create(ApiMedia360Type.PDF), graph.mediaHandlerFactory.create(ApiMedia360Type.PDF))
        @Suppress("DEPRECATION")
        val facade = graph.imageManagerFactory
        // The deprecated imageManagerFactory facade dispatches to the same handler classes.
        assertEquals("ImageMediaHandler", facade.media(ApiMedia360Type.IMAGE)::class.simpleName)
        assertNotSame(facade.video(), facade.video())
    }

    /**
     * The 120×80 size is what appears as w and h in the thumbnail and image requests below.
     */
    private fun thumbnail() = MediaThumbnailView(activity).also { activity.setContentView(it, ViewGroup.LayoutParams(120, 80)) }

    @Test
    fun `a thumbnail shows the type's colour and symbol under the preview sized to the view, and opens the preview`() {
        backend.medias["d1"] = ApiMedia("d1", company = "c1", mediaType = ApiMedia360Type.PDF)
        val view = thumbnail()

        graph.mediaHandlerFactory.create(ApiMedia360Type.PDF).symbolOnThumbnail(media("d1", ApiMedia360Type.PDF), view)

        // A PDF thumbnail shows the darkener and the logo over the PDF background colour.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(view.backgroundDarkener.visibility, view.logoImageView.visibility))
        assertEquals(ContextCompat.getColor(app, R.color.doc_background_pdf), (view.backgroundImageView.background as ColorDrawable).color)
        // The thumbnail request carries the view's own 120×80 size.
        awaitUntil { "GET /api/medias/get/slideshow/d1?company=c1&thumbnail=true&w=120&h=80" in backend.requests }
        view.performClick()
        assertEquals(PdfViewerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A file already present under thumbnails for d2 means no request for d2 is made.
        File(app.filesDir, "thumbnails").mkdirs()
        File(app.filesDir, "thumbnails/d2").writeBytes(ByteArray(1))
        graph.mediaHandlerFactory.create(ApiMedia360Type.PDF).symbolOnThumbnail(media("d2", ApiMedia360Type.PDF), thumbnail())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(backend.requests.none { "d2" in it })
    }

    @Test
    fun `an image media fills the player view`() {
        backend.medias["i1"] = ApiMedia("i1", company = "c1", mediaType = ApiMedia360Type.IMAGE)
        val view = thumbnail()

        graph.mediaHandlerFactory.create(ApiMedia360Type.IMAGE).displayLinkedMediaInPlayer(media("i1", ApiMedia360Type.IMAGE), view)

        // In the player an image hides the darkener and logo and fits centred with square corners.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(view.backgroundDarkener.visibility, view.logoImageView.visibility))
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.backgroundImageView.scaleType)
        assertEquals(0f, (view.backgroundImageView as RoundedImageView).cornerRadius)
        // startsWith allows for further query parameters after the size.
        awaitUntil { backend.requests.any { it.startsWith("GET /api/medias/get/images/i1?company=c1&w=120&h=80") } }
    }

    @Test
    fun `job 34 - a preview opens the screen its type calls for, or the not-supported alert`() {
        // Each preview is checked by the extra it passes: the image id, an iframe src given http,
        // a path appended to a fixed host, an id placed into an embed address, and a Word file
        // converted to PDF passing its id.
        assertEquals("i1", preview(media("i1", ApiMedia360Type.IMAGE))!!.getStringExtra("mediaId"))
        assertEquals("http://x.y/z", preview(media("e1", ApiMedia360Type.EMBED, self = """<iframe src="//x.y/z">"""))!!.getStringExtra("url"))
        assertEquals("http://fr.slideshare.net/a/b", preview(media("s1", ApiMedia360Type.SLIDESHARE, self = "a/b"))!!.getStringExtra("url"))
        assertEquals("https://www.youtube.com/embed/yt", preview(media("y1", ApiMedia360Type.YOUTUBE, self = "yt"))!!.getStringExtra("url"))
        assertEquals(PdfViewerActivity::class.java.name, preview(media("p1", ApiMedia360Type.PDF))!!.component!!.className)
        assertEquals("w1", preview(media("w1", ApiMedia360Type.WORD, convertedToPdf = true))!!.getStringExtra("mediaId"))
        val video = preview(media("v1", ApiMedia360Type.VIDEO))!!
        assertEquals(listOf(Intent.ACTION_VIEW, "video/*", "${graph.api.mediaApiUrl}/medias/proxy/c1/v1"), listOf(video.action, video.type, video.data.toString()))

        // A SCORM media starts nothing and shows the alert.
        assertNull(preview(media("sc", ApiMedia360Type.SCORM)))
        assertEquals("This document cannot be opened on this device.", alertMessage())
        // From here startActivity fails for an intent no activity resolves, so the video's
        // ACTION_VIEW now finds no handler and shows the same alert.
        shadowOf(app).checkActivities(true)
        // Resetting makes alertMessage read the dialog raised by the next preview, not the SCORM
        // one.
        ShadowAlertDialog.reset()
        assertNull(preview(media("v1", ApiMedia360Type.VIDEO)))
        assertEquals("This document cannot be opened on this device.", alertMessage())
    }

    @Test
    fun `a document is downloaded before the device's viewer opens it, and a failed download is told`() {
        backend.mediaFiles["a1"] = "%PDF".toByteArray()

        // The attachment is fetched through the proxy into offline/a1.pdf and then opened through
        // the file provider as application/pdf.
        graph.mediaHandlerFactory.create(ApiMedia360Type.ATTACHMENT).startPreview(activity, media("a1", ApiMedia360Type.ATTACHMENT, extension = "pdf"))

        var opened: Intent? = null
        awaitUntil { shadowOf(activity).nextStartedActivity?.also { opened = it } != null }
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf", "content://com.m360.android.fileprovider/files/offline/a1.pdf"), opened!!.run { listOf(action, type, data.toString()) })
        assertEquals("%PDF", File(app.filesDir, "offline/a1.pdf").readText())
        assertTrue("GET /api/medias/proxy/c1/a1" in backend.requests)

        // "missing" has no file on the backend, so the download fails and the failure alert is
        // shown.
        graph.mediaHandlerFactory.create(ApiMedia360Type.EXCEL).startPreview(activity, media("missing", ApiMedia360Type.EXCEL, extension = "xls"))
        awaitUntil { alertMessage() == "The file could not be downloaded." }
    }

    @Test
    fun `cancelling the download dialog cancels the download and opens nothing`() {
        backend.mediaFiles["a1"] = "%PDF".toByteArray()
        // The 2,000 ms delay keeps the download running while the progress dialog is cancelled.
        backend.mediaFileDelayMs = 2_000

        graph.mediaHandlerFactory.create(ApiMedia360Type.ATTACHMENT).startPreview(activity, media("a1", ApiMedia360Type.ATTACHMENT, extension = "pdf"))
        awaitUntil { ShadowAlertDialog.getLatestDialog() is ProgressDialog }
        ShadowAlertDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        // Waiting past the delay and idling again flushes any work the finished download posted.
        // Nothing may open, and no offline file may remain.
        Thread.sleep(2_500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(graph.fileManager.getOfflineMediaFile("a1", "pdf"))
    }

    @Test
    fun `job 35 - the media viewer opens a media found by id, or an image URL`() {
        backend.medias["i1"] = ApiMedia("i1", company = "c1", mediaType = ApiMedia360Type.IMAGE)
        val launcher = graph.mediaViewerLauncher(MainScope())

        // An unknown id starts nothing, so the only intent is the one for i1, and nothing follows
        // it.
        launcher.launchMediaViewerById(activity, "unknown")
        launcher.launchMediaViewerById(activity, "i1")
        var opened: Intent? = null
        awaitUntil { shadowOf(activity).nextStartedActivity?.also { opened = it } != null }
        assertEquals(listOf(FullScreenImageViewerActivity::class.java.name, "i1"), listOf(opened!!.component!!.className, opened!!.getStringExtra("mediaId")))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Opening by address starts the viewer at once, without any lookup.
        launcher.launchMediaViewerByUrl(activity, "https://h/i.png")
        assertEquals("https://h/i.png", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun `the viewer screens show their image, page or PDF`() {
        backend.medias["i2"] = ApiMedia("i2", company = "c1", mediaType = ApiMedia360Type.IMAGE)
        // The image viewer fetches the image for the id it is given.
        Robolectric.buildActivity(FullScreenImageViewerActivity::class.java, FullScreenImageViewerActivity.newMediaIntent(app, "i2", null, "c1")).setup()
        awaitUntil { "GET /api/medias/get/images/i2?company=c1" in backend.requests }

        val web = Robolectric.buildActivity(WebViewerActivity::class.java, WebViewerActivity.newIntent(app, "https://h/page")).setup().get()
        // The web viewer loads its address into the WebView that is the first child of the content
        // view.
        assertEquals("https://h/page", shadowOf(web.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as android.webkit.WebView).lastLoadedUrl)

        backend.medias["d1"] = ApiMedia("d1", company = "c1", mediaType = ApiMedia360Type.WORD, convertedToPdf = true)
        backend.mediaFiles["d1"] = "%PDF".toByteArray()
        // A Word media converted to PDF is fetched through the proxy's pdf path and stored as an
        // offline pdf file.
        Robolectric.buildActivity(PdfViewerActivity::class.java, PdfViewerActivity.createIntent(app, "d1")).setup()
        awaitUntil { graph.fileManager.getOfflineMediaFile("d1", "pdf") != null }
        assertTrue("GET /api/medias/proxy/c1/d1/pdf" in backend.requests)
    }
}
