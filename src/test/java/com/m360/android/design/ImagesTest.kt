/*
 * Checks image loading through Glide against the fake backend: user portraits and banners, group
 * images, video thumbnails, the sized-URL model loader, the overlay transformation and two view
 * helpers. Tests start a load with showInto and then poll with awaitUntil, because Glide completes
 * off the test thread. They wait first for the request string recorded by the backend and then,
 * where checked, for the bitmap in the view. imageView fixes the layout at 120 by 80, so
 * size-dependent URLs and bitmaps have known numbers.
 */
package com.m360.android.design

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.signature.ObjectKey
import com.m360.android.BackendTest
import com.m360.android.R
import com.m360.android.app
import com.m360.android.awaitUntil
import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.courseelement.core.entity.CourseElementType
import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.courseelement.data.api.entity.ApiMedia
import com.m360.android.core.training.ui.image.VideoImageData
import com.m360.android.core.training.ui.image.VideoThumbnail
import com.m360.android.core.user.core.entity.User
import com.m360.android.core.user.ui.image.UserBanner
import com.m360.android.core.user.ui.image.UserImageData
import com.m360.android.core.user.ui.image.UserPortrait
import com.m360.android.design.image.OverlayTransformation
import com.m360.android.design.image.SpecifiedSizeUrl
import com.m360.android.design.image.getGlideRequestManager
import com.m360.android.graph
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Jobs 30 to 32: user, group and video images loaded through Glide from the backend. */
@RunWith(RobolectricTestRunner::class)
class ImagesTest : BackendTest() {

    @Before
    fun setUp() {
        backend.users["42"] = User("42", "Ada")
    }

    /**
     * These 120 by 80 layout params produce the w=120&h=80 banner query and the 120 by 80 group
     * bitmap.
     */
    private fun imageView() = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(120, 80) }

    /**
     * The backend records each request as its method and path, with /api before the path.
     */
    private fun awaitRequest(path: String) = awaitUntil { "GET /api$path" in backend.requests }

    @Test
    fun `job 30 - a user's portrait and banner load from the backend, the banner at the view's size`() {
        val base = graph.api.mediaApiUrl
        val portrait = imageView()

        // The portrait URL carries no size, while the banner URL gets the view's width and height.
        UserPortrait(base, UserImageData("42")).showInto(portrait)
        UserBanner(base, UserImageData("42")).showInto(imageView())

        awaitRequest("/medias/user/42")
        awaitRequest("/medias/user/42/banner?w=120&h=80")
        // The served image, fitted to the view, replaces the placeholder.
        awaitUntil { (portrait.drawable as? BitmapDrawable)?.bitmap?.run { width == 80 && height == 80 } == true }
    }

    @Test
    fun `without a date the image signature is this week's Monday`() {
        // Reads the private signature property through Kotlin reflection; isAccessible lets get
        // reach it.
        val signature = UserBanner::class.declaredMemberProperties.first { it.name == "signature" }.apply { isAccessible = true }
        // withDayOfWeek(MONDAY) picks the Monday of the current ISO week at local midnight, so on
        // a Sunday it goes back six days and the key stays the same all week.
        val monday = DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay()

        // ObjectKey equality follows the wrapped data, so the expected key is built from the same
        // image data with the date filled in.
        assertEquals(ObjectKey(UserImageData("42", monday)), signature.get(UserBanner("b", UserImageData("42"))))
        val date = DateTime.parse("2024-01-02T00:00:00Z")
        // A date that is passed in is kept as the signature unchanged.
        assertEquals(ObjectKey(UserImageData("42", date)), signature.get(UserBanner("b", UserImageData("42", date))))
    }

    @Test
    fun `job 31 - a group image loads for the account user's company`() {
        backend.groups += "g1"
        // The company c1 of the saved account user becomes the company parameter of the group
        // image request.
        graph.accountRepository.saveAccountUser(User("u1", "Me", "c1"))
        val view = imageView()

        graph.groupImageFactory.getImage("g1").showInto(view)

        awaitRequest("/medias/group/g1?company=c1")
        // The served group image ends up at the full 120 by 80 view size.
        awaitUntil { (view.drawable as? BitmapDrawable)?.bitmap?.run { width == 120 && height == 80 } == true }
    }

    @Test
    fun `job 32 - a video thumbnail loads from the URL of the media's handler`() {
        backend.medias["v1"] = ApiMedia("v1", company = "c1", mediaType = ApiMedia360Type.VIDEO)
        // A zero window forces the fetch; the cast to Either.First fails the test if the fetch
        // failed.
        val media = graph.courseElementRepository.getMedia("v1", org.joda.time.Duration.ZERO).let { (it as com.m360.mobile.util.Either.First<Media>).value }

        // The handler made for the media's VIDEO type gives the thumbnail URL, with the media's
        // company as a parameter.
        VideoThumbnail(VideoImageData(graph.mediaHandlerFactory.create(media.mediaType), media)).showInto(imageView())

        awaitRequest("/medias/get/videos/v1/thumbnail?company=c1")
    }

    @Test
    fun `sized URLs join any existing query`() {
        // single fails unless exactly one model loader is registered for SpecifiedSizeUrl.
        val loader = Glide.get(app).registry.getModelLoaders(SpecifiedSizeUrl("x")).single()
        // Builds the load data for a 200 by 100 target and reads back the final URL from its
        // GlideUrl source key.
        fun sized(url: String) = (loader.buildLoadData(SpecifiedSizeUrl(url), 200, 100, Options())!!.sourceKey as GlideUrl).toStringUrl()

        // The size is joined with & after an existing query and with ? when there is none.
        assertEquals("https://h/p?q=1&w=200&h=100", sized("https://h/p?q=1"))
        assertEquals("https://h/p?w=200&h=100", sized("https://h/p"))
        // Encoded %2F and %26 pass through as they are, neither decoded nor encoded again.
        assertEquals("https://h/a%2Fb?q=a%26b&w=200&h=100", sized("https://h/a%2Fb?q=a%26b"))
    }

    @Test
    fun `the overlay is drawn centred on the image`() {
        // Zero bounds on the inner ColorDrawable; the overlay under test is the wrapper below,
        // whose intrinsic size is 40 by 40.
        val overlay = ColorDrawable().apply { setBounds(0, 0, 0, 0) }
        val drawable = object : android.graphics.drawable.Drawable() {
            override fun draw(canvas: android.graphics.Canvas) = overlay.draw(canvas)
            override fun setAlpha(alpha: Int) = Unit
            override fun setColorFilter(colorFilter: android.graphics.ColorFilter?) = Unit
            @Deprecated("Deprecated in Java") override fun getOpacity() = android.graphics.PixelFormat.OPAQUE
            override fun getIntrinsicWidth() = 40
            override fun getIntrinsicHeight() = 40
        }
        // BitmapPoolAdapter does no pooling, so the bitmap is a plain 100 by 100 buffer.
        val resource = BitmapResource.obtain(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), BitmapPoolAdapter())!!

        val transformed = OverlayTransformation(drawable).transform(app, resource, 100, 100)

        // Centring 40 by 40 on 100 by 100 gives an offset of (100 - 40) / 2 = 30 on each side, so
        // the bounds are 30 to 70.
        assertEquals(android.graphics.Rect(30, 30, 70, 70), drawable.bounds)
        // The transform draws onto the given resource and returns that same object.
        assertTrue(transformed === resource)
        // Digests each transformation's disk cache key with SHA-256; different overlays must give
        // different digests so Glide's disk cache keeps their results apart.
        fun key(overlay: android.graphics.drawable.Drawable) = java.security.MessageDigest.getInstance("SHA-256").apply { OverlayTransformation(overlay).updateDiskCacheKey(this) }.digest().toList()
        assertTrue(key(drawable) != key(overlay))
    }

    @Test
    fun `a view gets no request manager once its activity is destroyed, and a missing resource hides it`() {
        // The activity is created, set up and destroyed before the view is made, so Glide has no
        // live lifecycle to bind to.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().destroy().get()
        assertNull(ImageView(activity).getGlideRequestManager())

        val view = imageView()
        // A non-null resource is set and the view stays visible; null hides the view with GONE and
        // keeps the drawable it already had.
        view.setResourceOrHide(R.drawable.ic_user)
        assertEquals(View.VISIBLE, view.visibility)
        view.setResourceOrHide(null)
        assertEquals(View.GONE, view.visibility)
        assertTrue(view.drawable != null)
    }
}
