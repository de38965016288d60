/*
 * Drives the profile screens of the seller and buyer dashboards under Robolectric, against the
 * stub server that JobTest starts for each test. Each test stores a user in shared preferences,
 * opens a dashboard through openProfile and then uses waitUntil to run the main looper until the
 * network answers reach the views, before it checks views, dialogs, toasts or started intents. The
 * location client and the geocoder are replaced by shadows whose static state (callbacks,
 * addresses) lasts from one test to the next, so tests that count callbacks or need an address set
 * that state first. Camera and gallery results are fed back by hand through the shadow activity's
 * result queue.
 */
package fisheries.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import fisheries.android.activity.BuyerActivity
import fisheries.android.activity.ProductDetailsActivity
import fisheries.android.activity.ProfileImageActivity
import fisheries.android.activity.SellerActivity
import fisheries.android.apiClass.RetrofitClient
import fisheries.stub.ShadowDeviceGeocoder
import fisheries.stub.ShadowFusedLocationProviderClient
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The gms location package is listed as instrumented so that Robolectric can apply
 * ShadowFusedLocationProviderClient to that library's classes as well as to framework classes.
 */
@Config(shadows = [ShadowFusedLocationProviderClient::class, ShadowDeviceGeocoder::class], instrumentedPackages = ["com.google.android.gms.location"])
class ProfileJobsTest : JobTest() {
    /** Opens the app's screen as the app does after its language restart, then taps the profile item. */
    private fun <T : Activity> openProfile(screen: Class<T>, intent: Intent = Intent(app, screen)): T {
        // putExtra changes the caller's intent in place, so an intent passed in, such as the
        // restart intent in logoutAsksThenClearsTheUser, gets the language extra added before the
        // activity is built and resumed.
        val activity = Robolectric.buildActivity(screen, intent.putExtra("currentLanguage", "en")).setup().visible().get()
        activity.findViewById<View>(R.id.navigation_profile).performClick()
        // The navigation click posts its fragment change to the main looper; idling here runs it,
        // so the profile views exist when the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Used inside waitUntil predicates: a missing view throws at once instead of letting the wait
     * run on, so ids must belong to the shown layout.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun detailsShowOnceConnected() {
        logIn("01711111111", true)
        val seller = openProfile(SellerActivity::class.java)
        setConnected(true)
        // The wait is keyed on the PO name alone, so the assertions that follow expect the name,
        // email and phone to be filled in by the same answer.
        waitUntil("PO name") { seller.text(R.id.tv_profilePoNameId) == "Baradi PO" }
        assertEquals("Rahim Mia", seller.text(R.id.tv_profileNameId))
        assertEquals("Rahim Mia", seller.text(R.id.tv_nameId))
        assertEquals("rahim@example.com", seller.text(R.id.tv_profileEmailId))
        assertEquals("01711111111", seller.text(R.id.tv_profilePhoneNumberId))
    }

    @Test
    fun detailsShowPlaceholdersForWhatTheUserLacks() {
        // Registers a user with the stub in a synchronous call before the screen opens; the null
        // arguments leave that user without the fields whose placeholder strings are checked
        // below.
        RetrofitClient.instance.postRegistrationDetails("Nila Akter", "01544444444", "123456", null, null).execute()
        logIn("01544444444", false)
        val buyer = openProfile(BuyerActivity::class.java)
        setConnected(true)
        waitUntil("placeholders") { buyer.text(R.id.tv_profilePoNameId) == app.getString(R.string.no_po_name_txt) }
        assertEquals("Nila Akter", buyer.text(R.id.tv_profileNameId))
        assertEquals(app.getString(R.string.no_email_address_txt), buyer.text(R.id.tv_profileEmailId))
    }

    @Test
    fun photoFromCameraOrGalleryIsUploadedAndShown() {
        logIn("01822222222", false)
        // Grants the permissions itself, so the camera tap below goes straight to the capture
        // intent instead of asking for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers a capture activity whose filter carries the default category, so the app finds
        // an app that can handle ACTION_IMAGE_CAPTURE.
        shadowOf(app.packageManager).addActivityIfNotPresent(android.content.ComponentName("camera.app", "camera.app.Capture"))
        shadowOf(app.packageManager).addIntentFilterForActivity(
            android.content.ComponentName("camera.app", "camera.app.Capture"),
            android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) }
        )
        val buyer = openProfile(BuyerActivity::class.java)
        setConnected(true)
        waitUntil("name") { buyer.text(R.id.tv_profileNameId) == "Karim Uddin" }

        // The floating button opens the edit sheet, which is prefilled with the loaded name; the
        // preview view is captured once and checked after both the camera step and the gallery
        // step, as the sheet stays the same dialog.
        buyer.findViewById<View>(R.id.fab_btnId).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Karim Uddin", sheet.findViewById<EditText>(R.id.et_bottomSheetProfileNameId).text.toString())
        val preview = sheet.findViewById<ImageView>(R.id.crl_bottomSheetImageViewId)

        // Camera: its thumbnail comes back in the "data" extra.
        sheet.findViewById<View>(R.id.fabBtn_bottomSheetImageIconId).performClick()
        // The latest dialog here is the picker that the icon opened, not the sheet, which is why
        // the sheet is held in its own variable.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.linear_takeNewPhotoLayoutId).performClick()
        // nextStartedActivityForResult removes the intent from the queue; receiveResult then needs
        // that same intent to match the pending request.
        val camera = shadowOf(buyer).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        shadowOf(buyer).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", shot))
        // A 64 by 48 thumbnail comes back, yet the preview is expected to be 500 pixels wide, so
        // the screen scales the returned image to that width before showing it.
        assertEquals(500, ((preview.drawable as BitmapDrawable).bitmap).width)

        // Gallery: a content Uri whose stream the resolver serves.
        val picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7")
        // The supplier is called on each open, so every read of the content Uri gets a fresh
        // stream of the test image.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { javaClass.getResourceAsStream("/stub-fish.png")!! }
        sheet.findViewById<View>(R.id.fabBtn_bottomSheetImageIconId).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.linear_selectFromGalleryLayoutId).performClick()
        val gallery = shadowOf(buyer).nextStartedActivityForResult.intent
        // The gallery is reached through a chooser intent, unlike the camera, which is started
        // directly with its capture action.
        assertEquals(Intent.ACTION_CHOOSER, gallery.action)
        shadowOf(buyer).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked))
        assertNotNull(preview.drawable)

        // Saving uploads the chosen photo; the profile image view then loads the served copy
        // through Picasso, which the next wait checks by its drawable class.
        sheet.findViewById<Button>(R.id.btn_saveId).performClick()
        val photo = buyer.findViewById<ImageView>(R.id.crl_imageViewId)
        // Picasso hands its results over in batches 200 ms apart (Robolectric's clock).
        waitUntil("photo served back") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); photo.drawable?.javaClass?.simpleName == "PicassoDrawable" }

        photo.performClick()
        val view = startedBy(buyer)!!
        assertEquals(ProfileImageActivity::class.java.name, view.component!!.className)
        // The viewer gets the served URL as a string extra; the expected path ending is the one
        // the stub gives for this test's upload.
        assertTrue(view.getStringExtra("profileImage")!!.endsWith("/media/photo-1.jpg"))
        // Builds the viewer from the exact intent the tap started, to check that it loads that URL
        // through Picasso too.
        val full = Robolectric.buildActivity(ProfileImageActivity::class.java, view).setup().get().findViewById<ImageView>(R.id.crl_showProfileIvId)
        waitUntil("full photo") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); full.drawable?.javaClass?.simpleName == "PicassoDrawable" }
    }

    @Test
    fun offlineAndDeniedCameraShowTheirMessages() {
        logIn("01822222222", false)
        val buyer = openProfile(BuyerActivity::class.java)
        // A disconnected broadcast makes the screen show a snackbar; snackbar_text is the id of
        // the text view inside Material's Snackbar.
        setConnected(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.no_internet_connection_txt), buyer.text(R.id.snackbar_text))

        buyer.findViewById<View>(R.id.fab_btnId).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fabBtn_bottomSheetImageIconId).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.linear_takeNewPhotoLayoutId).performClick()
        // No camera permission is granted in this test, so the tap asks for CAMERA alone;
        // Robolectric gives no answer itself, so the denial is delivered by calling
        // onRequestPermissionsResult directly.
        val asked = shadowOf(buyer).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        buyer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.camera_permission_txt), latestToast())
    }

    @Test
    fun devicePositionBecomesTheAddressOnProfileAndPost() {
        val street = "House 5, Road 12, Dhanmondi, Dhaka"
        // The geocoder shadow answers every lookup with this single address, and its first address
        // line is what the screens show as the location.
        ShadowDeviceGeocoder.addresses = (listOf(Address(Locale.US).apply { setAddressLine(0, street) }))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        logIn("01711111111", true)
        val seller = openProfile(SellerActivity::class.java)
        // Only the fine-location permission is granted and no connectivity broadcast is sent, so
        // the address comes from the location shadow and the geocoder alone.
        waitUntil("profile address") { seller.text(R.id.tv_profileAddressId) == street }

        val post = Robolectric.buildActivity(ProductDetailsActivity::class.java, Intent(app, ProductDetailsActivity::class.java)
            .putExtra("fishName", "Hilsa").putExtra("fish_Id", "F001").putExtra("fishImage", "http://127.0.0.1/media/stub-fish.png"))
            .setup().visible().get()
        // The form counts as loaded when the location label shows the street, the progress bar is
        // gone and each spinner has more than one entry, so that position 1 exists for the
        // selections below.
        waitUntil("form loaded") {
            post.text(R.id.tv_locationId) == street && post.findViewById<View>(R.id.progressbarId).visibility == View.GONE &&
                listOf(R.id.spinner_fishUnitsId, R.id.spinner_fishCategoriesId, R.id.spinner_fishSizesId)
                    .all { (post.findViewById<Spinner>(it).adapter?.count ?: 0) > 1 }
        }
        listOf(R.id.spinner_fishUnitsId, R.id.spinner_fishCategoriesId, R.id.spinner_fishSizesId)
            .forEach { post.findViewById<Spinner>(it).setSelection(1, false) }
        post.findViewById<EditText>(R.id.et_priceId).setText("900")
        post.findViewById<EditText>(R.id.et_quantityId).setText("3")
        // Idling lets the spinner selections and the text changes reach their listeners before the
        // post button reads the form.
        shadowOf(Looper.getMainLooper()).idle()
        post.findViewById<View>(R.id.btn_postDataId).performClick()
        // A successful post starts another activity; that started intent is the signal the upload
        // finished.
        waitUntil("posted") { startedBy(post) != null }
        // Fetches the fish list synchronously from the stub and treats its last entry as the fish
        // just posted.
        val posted = RetrofitClient.instance.getFishDetails.execute().body()!!.last()
        assertEquals(street, posted.gpsLocation)
    }

    @Test
    fun leavingTheProfileReleasesItsReceiverAndLocation() {
        // The callbacks list is static on the shadow, so it is cleared to drop callbacks left by
        // earlier tests before they are counted here.
        ShadowFusedLocationProviderClient.callbacks.clear()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        logIn("01711111111", true)
        val seller = openProfile(SellerActivity::class.java)
        // The open profile holds exactly one connectivity receiver and one location callback.
        assertEquals(1, connectionReceivers())
        assertEquals(1, ShadowFusedLocationProviderClient.callbacks.size)

        // Leaving the profile for the home tab must unregister both; the idle runs the fragment
        // change that releases them.
        seller.findViewById<View>(R.id.navigation_home).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, connectionReceivers())
        assertTrue(ShadowFusedLocationProviderClient.callbacks.isEmpty())
    }

    @Test
    fun postFormWithoutAKnownAddressKeepsItsLabelAndStopsLocatingOnClose() {
        // An empty list means the geocoder finds no address for the position.
        ShadowDeviceGeocoder.addresses = emptyList()
        ShadowFusedLocationProviderClient.callbacks.clear()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        logIn("01711111111", true)
        // The controller is kept here rather than the activity, so that its lifecycle can be ended
        // step by step below.
        val post = Robolectric.buildActivity(ProductDetailsActivity::class.java, Intent(app, ProductDetailsActivity::class.java)
            .putExtra("fishName", "Hilsa").putExtra("fish_Id", "F001").putExtra("fishImage", "http://127.0.0.1/media/stub-fish.png"))
            .setup().visible()
        shadowOf(Looper.getMainLooper()).idle()
        // With no address found, the location label keeps its default text.
        assertEquals(app.getString(R.string.location_txt), post.get().text(R.id.tv_locationId))
        assertEquals(1, ShadowFusedLocationProviderClient.callbacks.size)
        // Pausing, stopping and destroying the activity must remove the location callback it
        // registered.
        post.pause().stop().destroy()
        assertTrue(ShadowFusedLocationProviderClient.callbacks.isEmpty())
    }

    @Test
    fun logoutAsksThenClearsTheUser() {
        logIn("01822222222", false)
        val buyer = openProfile(BuyerActivity::class.java)
        buyer.findViewById<View>(R.id.linear_logOutLayoutId).performClick()
        val ask = ShadowDialog.getLatestDialog()
        // Answering no only closes the dialog; the user stays stored.
        ask.findViewById<View>(R.id.btn_noId).performClick()
        assertFalse(ask.isShowing)

        buyer.findViewById<View>(R.id.linear_logOutLayoutId).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yesId).performClick()
        // Answering yes removes the stored phone number and restarts the buyer dashboard.
        assertNull(app.getSharedPreferences("userInfo", 0).getString("userPhoneNumber", null))
        val next = startedBy(buyer)!!
        assertEquals(BuyerActivity::class.java.name, next.component!!.className)

        // The restarted dashboard has no stored user, so opening its profile shows the login
        // pop-up instead.
        openProfile(BuyerActivity::class.java, next)
        val login = ShadowDialog.getLatestDialog()
        assertTrue(login.isShowing)
        assertNotNull(login.findViewById<View>(R.id.btn_popUpLoginId))
    }
}
