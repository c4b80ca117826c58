/*
 * Drives player views under Robolectric against the BackendTest fake: MediaImage loading into an
 * ImageView, the web view and download handling of EmbedMediaView, the item animator of the
 * progress RecyclerView, and the active index of PlayerProgressUiModel. Image loads are
 * asynchronous, so tests poll with awaitUntil and check backend.requests to tell a cached file
 * from a network fetch. The progress test pauses the Choreographer so frames only come as the main
 * looper's clock is advanced, which lets its assertions land midway through an animation.
 */
package com.m360.android.player.ui

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.m360.android.BackendTest
import com.m360.android.R
import com.m360.android.app
import com.m360.android.awaitUntil
import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.courseelement.data.api.entity.ApiMedia
import com.m360.android.design.player.progress.ElementType
import com.m360.android.design.player.progress.PlayerProgressItemAnimator
import com.m360.android.design.player.progress.PlayerProgressItemPayload
import com.m360.android.design.player.progress.PlayerProgressItemViewHolder
import com.m360.android.design.player.progress.PlayerProgressUiModel
import com.m360.android.graph
import com.m360.android.media.core.entity.Media
import com.m360.android.media.ui.mediapreview.model.MediaPreview
import com.m360.android.media.ui.viewer.pdf.view.PdfViewerActivity
import com.m360.android.player.courseelements.ui.media.presenter.MediaImage
import com.m360.android.player.courseelements.ui.media.view.EmbedMediaView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Jobs 27 to 29: the player's media image, embedded media page and progress bar. */
@RunWith(RobolectricTestRunner::class)
class PlayerUiTest : BackendTest() {

    @Before
    fun setUp() {
        // Only m2 and v1 exist on the backend. m1 is absent, so its image can only come from the
        // local file.
        listOf("m2" to ApiMedia360Type.IMAGE, "v1" to ApiMedia360Type.VIDEO).forEach { (id, type) -> backend.medias[id] = ApiMedia(id, company = "c1", mediaType = type) }
    }

    /**
     * The fixed 50×50 size gives the image loader a target size before the view is attached.
     */
    private fun showMedia(id: String, type: Media.Type, extension: String? = null) = ImageView(app).apply {
        layoutParams = ViewGroup.LayoutParams(50, 50)
        MediaImage(app, graph.api, graph.mediaContentRepository, Media(id, "c1", extension, null, type)).showInto(this)
    }

    @Test
    fun `job 27 - a media's image comes from its cached file, else from its type's URL, with the overlay on videos`() {
        // The file is named from the media id and its "png" extension under offline, and holds the
        // bytes of a real drawable so it decodes.
        File(app.filesDir, "offline").mkdirs()
        File(app.filesDir, "offline/m1.png").writeBytes(app.resources.openRawResource(R.drawable.ic_user).readBytes())
        val cached = showMedia("m1", Media.Type.IMAGE, "png")
        awaitUntil { cached.drawable != null }
        // No request names m1, which shows that the cached file was used.
        assertTrue(backend.requests.none { "m1" in it })

        val image = showMedia("m2", Media.Type.IMAGE)
        val video = showMedia("v1", Media.Type.VIDEO)
        awaitUntil { image.drawable != null && video.drawable != null }
        // The request path depends on the media type: images load the image itself, while videos
        // load a thumbnail.
        assertTrue("GET /api/medias/get/images/m2?company=c1" in backend.requests)
        assertTrue("GET /api/medias/get/videos/v1/thumbnail?company=c1" in backend.requests)
        // The shadow bitmap's description records what was drawn onto it, so the overlay name
        // appears only on the video's bitmap.
        assertTrue("ic_video_overlay" in shadowOf((video.drawable as BitmapDrawable).bitmap).description)
        assertFalse("ic_video_overlay" in shadowOf((image.drawable as BitmapDrawable).bitmap).description)
        try {
            // A PDF media is refused with an IllegalArgumentException that names the type.
            showMedia("p1", Media.Type.PDF)
            throw AssertionError("IllegalArgumentException expected")
        } catch (e: IllegalArgumentException) {
            assertEquals("Illegal media type : PDF", e.message)
        }
    }

    private fun embedView(): Pair<Activity, EmbedMediaView> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Setting the view as the content attaches it to a live activity, which the download
        // broadcast and the PDF activity start need.
        return activity to EmbedMediaView(activity).also { activity.setContentView(it) }
    }

    private val EmbedMediaView.webView get() = requireViewById<WebView>(R.id.webView)

    @Test
    fun `job 28 - an embedded page loads its src with a referer, and a PDF it offers downloads and opens`() {
        val (activity, view) = embedView()
        view.mediaPreview = MediaPreview("Slides")

        // A src with no scheme is loaded with http in front, and with a fixed Referer header.
        view.loadUrl("""<iframe src="//player.vimeo.com/video/1"></iframe>""")
        assertEquals("http://player.vimeo.com/video/1", shadowOf(view.webView).lastLoadedUrl)
        assertEquals(mapOf("Referer" to "https://referer.example"), shadowOf(view.webView).lastAdditionalHttpHeaders)

        // Simulates the page offering a PDF, which shows the progress view and queues a
        // DownloadManager request whose destination ends in the file's name.
        shadowOf(view.webView).downloadListener.onDownloadStart("https://h/slides.pdf", "", "", "application/pdf", 10)
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.progressView).visibility)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The shadow numbers requests from 0, so the latest one has the id count − 1.
        val request = downloads.getRequest(downloads.requestCount.toLong() - 1)
        assertTrue(shadowOf(request).destination.toString().endsWith("/slides.pdf"))
        // Marking the request successful and broadcasting completion with the same id drives the
        // view's download receiver. Idling the main looper delivers the broadcast.
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloads.requestCount.toLong() - 1))
        shadowOf(Looper.getMainLooper()).idle()

        val preview = view.requireViewById<TextView>(R.id.mediaView)
        // Once the download completes, the preview shows the title given in mediaPreview. Clicking
        // it opens the PDF viewer on the downloaded content URI.
        assertEquals(listOf(View.VISIBLE, "Slides"), listOf(preview.visibility, preview.text.toString()))
        preview.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.data.toString().startsWith("content://downloads"))
    }

    @Test
    fun `embed addresses keep their scheme, prezi gets a desktop agent, and other downloads are not viewable`() {
        val (_, view) = embedView()
        // Returns the address the web view last loaded for the given HTML.
        fun load(html: String) = view.loadUrl(html).let { shadowOf(view.webView).lastLoadedUrl }

        // An explicit scheme is kept as written.
        assertEquals("http://a.b/c", load("""<iframe src="http://a.b/c">"""))
        assertEquals("https://prezi.com/x", load("""<iframe src="https://prezi.com/x">"""))
        // After that second host is loaded, the web view's user agent is switched to one that
        // contains "Chrome".
        assertTrue("Chrome" in view.webView.settings.userAgentString)
        // HTML without an iframe loads an empty address.
        assertEquals("", load("<p>no frame</p>"))

        // A download that is not a PDF shows the error text instead of downloading.
        shadowOf(view.webView).downloadListener.onDownloadStart("https://h/a.zip", "", "", "application/zip", 10)
        val error = view.requireViewById<TextView>(R.id.embedMediaErrorView)
        assertEquals(listOf(View.VISIBLE, "This media cannot be viewed here."), listOf(error.visibility, error.text.toString()))
    }

    @Test
    fun `job 29 - progress items appear with their own animation and change their icon on request`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val items = mutableListOf("a")
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = PlayerProgressItemAnimator()
            adapter = object : RecyclerView.Adapter<PlayerProgressItemViewHolder>() {
                override fun getItemCount() = items.size
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    PlayerProgressItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.player_progress_item, parent, false))
                // Binding does nothing, because only the view holders and their animations are
                // under test.
                override fun onBindViewHolder(holder: PlayerProgressItemViewHolder, position: Int) = Unit
            }
        }
        activity.setContentView(list)
        val looper = shadowOf(Looper.getMainLooper())
        // Idling once lays out item "a" before frames are paused.
        looper.idle()
        // Frames then come only as the clock is advanced, so an animation can be seen midway.
        ShadowChoreographer.setPaused(true)
        // Each frame advances the looper by 16 ms, so 10 frames reach 160 ms and 30 more reach 640
        // ms.
        fun frames(count: Int) = repeat(count) { looper.idleFor(Duration.ofMillis(16)) }
        fun holder(position: Int) = list.findViewHolderForAdapterPosition(position)!!
        fun icon(position: Int) = holder(position).itemView.requireViewById<View>(R.id.stateIcon)

        items += "b"
        list.adapter!!.notifyItemInserted(1)
        frames(10)
        // An alpha strictly between 0.1 and 0.9 shows that the add animation is midway rather than
        // skipped.
        assertTrue(holder(1).itemView.alpha in 0.1f..0.9f)
        frames(30)
        // After the animation ends the item is fully opaque and recyclable again.
        assertEquals(listOf(1f, true), listOf(holder(1).itemView.alpha, holder(1).isRecyclable))

        // Payload true animates the state icon's scale on item 0. Payload false leaves item 1's
        // icon at full scale.
        list.adapter!!.notifyItemChanged(0, PlayerProgressItemPayload(true))
        list.adapter!!.notifyItemChanged(1, PlayerProgressItemPayload(false))
        frames(10)
        assertEquals(listOf(true, 1f), listOf(icon(0).scaleX in 0.1f..0.9f, icon(1).scaleX))
        frames(30)
        assertEquals(listOf(1f, true), listOf(icon(0).scaleX, holder(0).isRecyclable))
    }

    @Test
    fun `the progress model's active element is the first active one`() {
        val end = PlayerProgressUiModel.Element.createEndElement()
        assertEquals(listOf("end", ElementType.END), listOf(end.id, end.type))
        // The active index is that of the first active element: "b" at 1, even though the end
        // element is active too. It is −1 when no element is active.
        assertEquals(1, PlayerProgressUiModel(listOf(PlayerProgressUiModel.Element("a", ElementType.SHEET), PlayerProgressUiModel.Element("b", ElementType.QUESTION, isActive = true), end.copy(isActive = true))).activeIndex)
        assertEquals(-1, PlayerProgressUiModel(listOf(end)).activeIndex)
    }
}
