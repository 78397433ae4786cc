/*
 * Runs MainActivity's hashtag generation end to end, from a picked or shared image to a stored
 * GENERATED group and an opened DetailActivity. setUp starts the local service server, resets the
 * billing store and grants storage reading. start() launches the activity and keeps the controller
 * so tearDown can pause, stop and destroy it. photo() builds a real PNG of known blue and green
 * rows and registers it with the content resolver, together with a one-row location cursor. The
 * PlaceGeocoder shadow answers every reverse lookup with the same address. Results arrive
 * asynchronously, so waitFor polls while idling the main looper until the detail screen opens or
 * 20 seconds pass.
 */
package com.talrevex.hashtagify

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.talrevex.hashtagify.data.Category
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.data.Purchase
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.ui.MainActivity
import com.talrevex.hashtagify.ui.detail.DetailActivity
import com.talrevex.hashtagify.ui.home.HomeFragment
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.stubserver.LocalServiceServer
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Locale

/** MediaStore reads the image itself (Robolectric's stand-in answers a blank one). */
@Implements(MediaStore.Images.Media::class)
class RealMediaStoreImages

/** The geocoding service for the photo's place: one address. */
@Implements(Geocoder::class)
class PlaceGeocoder {
    /**
     * Ignores the coordinates and maxResults and always returns one address; its country and
     * locality become the place tags "unitedstates" and "sanfrancisco" checked in the first test.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.US).apply { countryName = "United States"; locality = "San Francisco" })
}

/**
 * Native graphics mode makes Bitmap pixels, PNG compression and decoding real, and the two shadows
 * replace MediaStore image loading and Geocoder for every test here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RealMediaStoreImages::class, PlaceGeocoder::class])
class GenerateHashtagsTest {

    /**
     * A getter read on every use, because each test gets a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        // start() returns the server's URL, which errorsShowTheirMessages uses to restore the
        // Vision URL property.
        LocalServiceServer.start()
        BillingClient.resetStore()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Stopping Home ends its loading timer before the next test. */
    @After
    fun tearDown() {
        // The safe calls make tearDown a no-op in a test that never started an activity.
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * The controller is stored before setup(), so tearDown can reach it even if launching throws;
     * a null intent gives a plain launch.
     */
    private fun start(intent: Intent? = null): MainActivity =
            Robolectric.buildActivity(MainActivity::class.java, intent).also { controller = it }.setup().get()

    /** A photo of [bluePercent]% blue and the rest green pixels, as a content Uri with a place. */
    private fun photo(bluePercent: Int): Uri {
        // The first bluePercent * 100 pixels are blue, which with 100-pixel rows means whole rows:
        // for 80, pixels 0 to 7999 (rows 0 to 79) are blue and rows 80 to 99 are green.
        val pixels = IntArray(100 * 100) { if (it < bluePercent * 100) 0xFF1E50DC.toInt() else 0xFF28B43C.toInt() }
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, 100, 0, 0, 100, 100)
        // PNG is lossless, so the quality argument has no effect and the decoded pixels match
        // exactly.
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val uri = Uri.parse("content://com.example.photos/$bluePercent")
        // The supplier builds a new stream on every open, so the image can be read more than once.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
        // A single-row cursor whose column 0 reads 37.77 and any other column -122.42, giving the
        // photo a location; close does nothing, so it can be queried again.
        shadowOf(app.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun getCount() = 1
            override fun moveToFirst() = true
            override fun getDouble(column: Int) = if (column == 0) 37.77 else -122.42
            override fun close() {}
        })
        return uri
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 50 ms for up to 20 seconds of real time, idling the main looper each round so
     * results posted from other threads are delivered. It returns the last check, so a timeout
     * yields false and the assertion fails.
     */
    private fun waitFor(check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(50).also { idle() }
        return check()
    }

    /**
     * Matches with contains on the type field, so any type string containing the GENERATED value
     * counts.
     */
    private fun generated() = Realm.getDefaultInstance().where(HashtagGroup::class.java)
            .contains("type", HashtagGroupType.GENERATED.type).findAll()

    private fun titles(group: HashtagGroup) = group.hashtags!!.map { it.title }

    private fun countLeft(activity: Activity) =
            activity.findViewById<View>(R.id.progressBarCountLeft).findViewById<TextView>(R.id.tvProgress).text.toString()

    /** Slides the panel up and answers the gallery chooser it opens with [result]. */
    private fun pick(activity: MainActivity, result: Intent) {
        val home = activity.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        val panel = activity.findViewById<View>(R.id.slidingLayout)
        // Calls the fragment's panel listener directly with the two transitions a drag would
        // report; reaching EXPANDED is what opens the chooser.
        home.onPanelStateChanged(panel, PanelState.COLLAPSED, PanelState.DRAGGING)
        home.onPanelStateChanged(panel, PanelState.DRAGGING, PanelState.EXPANDED)
        // The chooser must be the intent recorded as started for result, because receiveResult
        // matches the result to it.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result)
        idle()
    }

    /**
     * peek does not consume the started intent, so the test can still read it later with
     * nextStartedActivity.
     */
    private fun detailOpened(activity: Activity) =
            shadowOf(activity).peekNextStartedActivity()?.component?.className == DetailActivity::class.java.name

    @Test
    fun galleryPickSavesGeneratedGroupAndOpensDetail() {
        // Blues holds three tags and navy is then marked banned, so only ocean and sky may be
        // added.
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.copyToRealmOrUpdate(Category("blues", "Blues", RealmList<String>().apply { addAll(listOf("ocean", "navy", "sky")) }))
            realm.copyToRealmOrUpdate(Tag().apply { name = "navy"; isBanned = true })
        }
        val activity = start()
        shadowOf(activity).clearNextStartedActivities()
        // The counter starts at five for a fresh app and drops by one per generation.
        assertEquals("5 left", countLeft(activity))

        // An 80 percent blue photo, which yields the label "blue".
        pick(activity, Intent().setData(photo(80)))

        assertTrue(waitFor { detailOpened(activity) })
        val group = generated().single()
        // Place tags, the label over the confidence bar, then the unbanned tags of "Blues".
        assertEquals(listOf("unitedstates", "sanfrancisco", "blue"), titles(group).take(3))
        // Compared as a set, since the order of the category's tags is not asserted.
        assertEquals(setOf("ocean", "sky"), titles(group).drop(3).toSet())
        val opened = shadowOf(activity).nextStartedActivity.getBundleExtra("editHashtagBundle")!!
        // The detail screen receives the saved group, matched here by id.
        assertEquals(group.id, opened.getParcelable<HashtagGroup>("hashtagGroup")!!.id)
        assertEquals("4 left", countLeft(activity))
    }

    @Test
    fun sharedImageGoesThroughVisionForBuyers() {
        // A stored Purchase makes the user a buyer, which routes the image through Vision.
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(Purchase("token1")) }
        // With location turned off, no place tags are added, as the single-tag result confirms.
        AppPreferences.getPreferences(app).edit().putBoolean(app.getString(R.string.pref_location_enabled), false).commit()
        // Launching with an ACTION_SEND intent that carries the image in EXTRA_STREAM starts
        // generation without the picker.
        val share = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo(75))
        val activity = start(share)

        assertTrue(waitFor { detailOpened(activity) })
        // Vision scores green 0.25, under the remote minimum; no place tags with location off.
        assertEquals(listOf("blue"), titles(generated().single()))
        assertEquals("4 left", countLeft(activity))
    }

    @Test
    fun errorsShowTheirMessages() {
        val activity = start()
        // A result with no data Uri shows the picker error toast.
        pick(activity, Intent())
        assertEquals(app.getString(R.string.home_error_image_picker), ShadowToast.getTextOfLatestToast())

        val junk = Uri.parse("content://com.example.photos/junk")
        // Bytes that are not an image fail to decode and show the import error toast.
        shadowOf(app.contentResolver).registerInputStream(junk, ByteArrayInputStream("not a picture".toByteArray()))
        pick(activity, Intent().setData(junk))
        assertEquals(app.getString(R.string.home_error_image_import), ShadowToast.getTextOfLatestToast())

        // A buyer's photo goes to Vision, here a closed port.
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(Purchase("token1")) }
        // Port 1 on localhost refuses connections, so the Vision request fails.
        System.setProperty(LocalServiceServer.VISION_URL_PROPERTY, "http://127.0.0.1:1/")
        // Caught when added: the loading animation runs the clock past a snackbar's time.
        val snackbars = ArrayList<String>()
        // Records each snackbar's text as soon as it is added to mainContent, so the message is
        // seen even after it has left the screen.
        activity.findViewById<ViewGroup>(R.id.mainContent).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                snackbars += child.findViewById<TextView>(R.id.snackbar_text).text.toString()
            }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        try {
            pick(activity, Intent().setData(photo(80)))
            // The refused connection's exception message is what the snackbar shows.
            assertTrue(waitFor { "Connection refused" in snackbars })
        } finally {
            // Restoring in finally keeps the bad URL, a process-wide system property, out of later
            // tests even when the wait fails.
            System.setProperty(LocalServiceServer.VISION_URL_PROPERTY, LocalServiceServer.start())
        }
        // A failed request stores no group and uses up no generation, so the counter stays at
        // five.
        assertTrue(generated().isEmpty())
        assertEquals("5 left", countLeft(activity))
    }
}
