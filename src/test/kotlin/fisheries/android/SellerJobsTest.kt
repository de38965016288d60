/*
 * Exercises the seller side of the app against the stub server: switching dashboards and
 * back-press handling, the sample fish grid, the post form with its photo and its checks, the
 * my-posts list, and editing, selling or deleting a post. Screens are built with start, and the
 * helpers then run the main looper until the stub's answers show on the views. Several tests chain
 * screens by passing the intent one activity started into the next start call. stub.force makes
 * the stub answer a route with a chosen status and body, which the my-posts tests use to reach
 * their failure and empty cases.
 */
package fisheries.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import fisheries.android.activity.BuyerActivity
import fisheries.android.activity.PostDetailsActivity
import fisheries.android.activity.ProductDetailsActivity
import fisheries.android.activity.ProfileImageActivity
import fisheries.android.activity.SellerActivity
import fisheries.android.adapter.PostListAdapter
import fisheries.android.fragment.PostFragment
import fisheries.android.fragment.ProfileFragment
import fisheries.android.fragment.SellerFragment
import fisheries.android.model.MarketPlace
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SellerJobsTest : JobTest() {
    private val rahim = "01711111111"
    /**
     * A base URL ending in api/ becomes one ending in media/stub-fish.png; replace acts on every
     * occurrence of "api/" in the URL.
     */
    private val image = System.getProperty("fisheries.baseUrl").replace("api/", "media/stub-fish.png")

    /**
     * Builds the activity and runs it through create, start and resume with its window visible, so
     * clicks and isShown behave as on a device.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().visible().get()

    // "currentLanguage" is what the screens' language restart hands itself (issue 4's job).
    private fun seller(intent: Intent = Intent()) =
        start(SellerActivity::class.java, intent.putExtra("currentLanguage", "en"))

    /**
     * Always starts with a new intent, so every call gives a separate buyer dashboard for the user
     * stored at that moment.
     */
    private fun buyer() = start(BuyerActivity::class.java, Intent().putExtra("currentLanguage", "en"))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * isShown also needs every ancestor to be visible; a missing view gives false instead of
     * throwing.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id)?.isShown == true
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    /**
     * Takes the next intent started for a result and answers it with RESULT_OK, so it must come
     * right after the click that started the camera or the gallery.
     */
    private fun Activity.receive(data: Intent) =
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)

    /**
     * The row exists only once the RecyclerView has laid out a holder for position i; a position
     * past the list keeps waiting until waitUntil times out.
     */
    private fun row(list: RecyclerView, i: Int): View {
        waitUntil("row $i") { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Waits for either a list with an adapter or the no-post layout; in the second case the
     * returned list may still have no adapter.
     */
    private fun myPosts(seller: Activity): RecyclerView {
        fun list() = seller.findViewById<RecyclerView>(R.id.rv_showPostListItemId)
        waitUntil("my posts") { list()?.adapter != null || seller.shown(R.id.lLayout_noPostFoundId) }
        return list()
    }

    // As a person picks: the spinner lays out, then tells its listener (with the item's view).
    private fun Activity.select(id: Int, position: Int) {
        // Selecting without animation does not show the item at once; the wait runs the looper
        // until the spinner's selected view shows the item.
        val spinner = findViewById<Spinner>(id)
        spinner.setSelection(position, false)
        waitUntil("item $position") { (spinner.selectedView as TextView?)?.text == spinner.adapter.getItem(position) }
    }

    @Test
    fun dashboardsSwitchAndBackOnHomeAsksOnce() {
        // Reads the seller-dashboard entry from the toolbar's menu, which exists only once the
        // menu has been built; hence the waits before each check.
        fun Activity.sellerEntry() = findViewById<Toolbar>(R.id.toolbarId).menu.findItem(R.id.menu_sellerDashboardId)
        logIn("01822222222", false)
        val asBuyer = buyer()
        waitUntil("menu") { asBuyer.sellerEntry() != null }
        // A user who is not an approved seller gets the entry hidden; the approved user below sees
        // it.
        assertFalse(asBuyer.sellerEntry().isVisible)

        logIn(rahim, true)
        val buyer = buyer()
        waitUntil("menu") { buyer.sellerEntry() != null }
        assertTrue(buyer.sellerEntry().isVisible)
        shadowOf(buyer).clickMenuItem(R.id.menu_sellerDashboardId)
        // The seller dashboard is built from the intent the menu click started, so it carries
        // whatever extras the buyer screen sent, plus the language extra.
        val seller = seller(startedBy(buyer)!!)
        fun shown() = seller.supportFragmentManager.findFragmentById(R.id.frameLayoutId)
        waitUntil("home") { shown() is SellerFragment }
        seller.click(R.id.navigation_details)
        waitUntil("my posts") { shown() is PostFragment }
        seller.click(R.id.navigation_profile)
        waitUntil("profile") { shown() is ProfileFragment }

        // Back from the profile returns to the home fragment and selects the home tab; back on
        // home first only shows the exit toast, and only a second press finishes the activity.
        seller.onBackPressed()
        val nav = seller.findViewById<BottomNavigationView>(R.id.btm_navigationViewId)
        waitUntil("home again") { shown() is SellerFragment && nav.selectedItemId == R.id.navigation_home }
        seller.onBackPressed()
        assertEquals(app.getString(R.string.exit_app_text), latestToast())
        assertFalse(seller.isFinishing)
        seller.onBackPressed()
        assertTrue(seller.isFinishing)

        val again = seller()
        shadowOf(again).clickMenuItem(R.id.menu_buyerDashboardId)
        assertEquals(BuyerActivity::class.java.name, startedBy(again)!!.component!!.className)
    }

    @Test
    fun sampleFishGridOpensTheFishToPost() {
        logIn(rahim, true)
        val seller = seller()
        val grid = seller.findViewById<RecyclerView>(R.id.rv_showListItemId)
        // The grid shows four sample fish; row 1 is the second of them.
        waitUntil("sample fish") { grid.adapter?.itemCount == 4 }
        val rui = row(grid, 1)
        assertEquals("Rui", rui.text(R.id.tv_fishNameId))
        rui.findViewById<View>(R.id.linear_itemClickLayoutId).performClick()

        // The details screen is built from the intent the row tap started, and its title comes
        // from the fish name extra.
        val details = start(ProductDetailsActivity::class.java, startedBy(seller)!!)
        assertEquals("Rui", details.text(R.id.toolbarFishNameTitleTvId))
        // Picasso hands its decoded images over in batches 200 ms apart.
        waitUntil("fish image") {
            // Each round advances the clock by 100 ms, so one 200 ms Picasso batch needs two
            // rounds of the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            details.findViewById<ImageView>(R.id.iv_fishImageId).drawable.javaClass.simpleName == "PicassoDrawable"
        }
    }

    /**
     * Opens the post form for a fish straight from extras, then waits until the logged-in seller's
     * name is shown and the unit, category and size spinners hold 3, 4 and 4 entries, the counts
     * the tests below select from.
     */
    private fun postForm(): ProductDetailsActivity {
        val form = start(ProductDetailsActivity::class.java, Intent()
            .putExtra("fishName", "Rui").putExtra("fish_Id", "F002").putExtra("fishImage", image))
        waitUntil("seller and spinners") {
            form.text(R.id.tv_userNameId) == "Rahim Mia" &&
                listOf(R.id.spinner_fishUnitsId, R.id.spinner_fishCategoriesId, R.id.spinner_fishSizesId)
                    .map { form.findViewById<Spinner>(it).adapter?.count } == listOf(3, 4, 4)
        }
        return form
    }

    @Test
    fun postingAFishSendsItWithPhotoAndOpensMyPosts() {
        logIn(rahim, true)
        val form = postForm()
        assertEquals(rahim, form.text(R.id.tv_phoneNumberId))
        // The two size radio buttons switch which size field is shown: choosing big hides the
        // small field again.
        form.click(R.id.radioBtn_smallFishSizeId)
        assertTrue(form.shown(R.id.et_smallFishSizeId))
        form.click(R.id.radioBtn_bigFishSizeId)
        assertTrue(form.shown(R.id.et_bigFishSizeId))
        assertFalse(form.shown(R.id.et_smallFishSizeId))

        // The camera is another app: the device has one, and it hands back a thumbnail.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A ResolveInfo registered for the capture intent lets the app find a camera app, so the
        // tap starts the capture intent.
        val camera = ActivityInfo().apply { packageName = "camera"; name = "Camera" }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply { activityInfo = camera })
        form.click(R.id.fab_postFishIvIconId)
        dialogClick(R.id.linear_takeNewPhotoLayoutId)
        form.receive(Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)))
        // The 64-pixel-wide thumbnail is expected at 300 pixels on the post form, a different
        // width from the profile sheet's 500.
        assertEquals(300, (form.findViewById<ImageView>(R.id.iv_postFishImageId).drawable as BitmapDrawable).bitmap.width)

        form.type(R.id.et_priceId, "450")
        form.type(R.id.et_quantityId, "12")
        form.type(R.id.et_bigFishSizeId, "1.5")
        form.select(R.id.spinner_fishUnitsId, 1)
        form.select(R.id.spinner_fishCategoriesId, 3)
        form.select(R.id.spinner_fishSizesId, 2)
        form.click(R.id.btn_postDataId)
        // The success toast is a literal English string, not a resource, so it is matched as text.
        waitUntil("post sent") { latestToast() == "You have successfully posted your fish details!" }

        // After posting, the form starts the seller dashboard; its list now holds the earlier post
        // and the new one, and row 1 is the new one.
        val seller = start(SellerActivity::class.java, startedBy(form)!!)
        val list = myPosts(seller)
        waitUntil("two posts") { list.adapter?.itemCount == 2 }
        val mine = row(list, 1)
        // The name row shows the typed quantity with the unit chosen at position 1, and the price
        // is shown in taka per that unit.
        assertEquals("Rui (12 kg)", mine.text(R.id.tv_showFishNameId))
        assertEquals("৳450/kg", mine.text(R.id.tv_showPriceId))
        mine.performClick()
        // The row tap's intent carries the uploaded photo's URL, the category as the int 3 that
        // matches spinner position 3, and the big size as the string "1.5".
        val stored = startedBy(seller)!!
        assertTrue(stored.getStringExtra("fishRealImage")!!.endsWith("/media/photo-1.jpg"))
        assertEquals(3, stored.getIntExtra("fishCategory", 0))
        assertEquals("1.5", stored.getStringExtra("perPieceWeight"))
    }

    @Test
    fun galleryPhotoShowsAndCanBeViewed() {
        logIn(rahim, true)
        val form = postForm()
        val uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7")
        // The bytes are read once, and the supplier wraps them in a new stream on each call,
        // because a stream can be read only once and the app may open the Uri more than once.
        val png = javaClass.getResourceAsStream("/stub-fish.png")!!.readBytes()
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        form.click(R.id.fab_postFishIvIconId)
        dialogClick(R.id.linear_selectFromGalleryLayoutId)
        form.receive(Intent().setData(uri))
        assertTrue(form.findViewById<ImageView>(R.id.iv_postFishImageId).drawable is BitmapDrawable)

        // The photo sheet also offers viewing the chosen photo, which opens ProfileImageActivity
        // with the same bitmap, still 300 pixels wide.
        form.click(R.id.fab_postFishIvIconId)
        dialogClick(R.id.linear_viewCurrentPhotoLayoutId)
        val view = start(ProfileImageActivity::class.java, startedBy(form)!!)
        assertEquals(300, (view.findViewById<ImageView>(R.id.crl_showProfileIvId).drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun postingChecksRunInOrderWithTheirMessages() {
        logIn(rahim, true)
        val form = postForm()
        // Toasts stay recorded, so each post() call returns the newest toast, whether or not this
        // click made a new one.
        fun post(): String? { form.click(R.id.btn_postDataId); return latestToast() }
        // The checks run in a fixed order: all empty gives the fill-up toast; with only quantity
        // the price is asked for; with price the unit; with the unit chosen but quantity cleared
        // the quantity; then category, then size. So the quantity check comes after the unit
        // check, and position 0 of a spinner counts as nothing chosen.
        assertEquals(form.getString(R.string.fill_up_all_required_fields_toast_txt), post())
        form.type(R.id.et_quantityId, "12")
        assertEquals(form.getString(R.string.enter_fish_price_toast_txt), post())
        form.type(R.id.et_priceId, "450")
        assertEquals(form.getString(R.string.select_fish_unit_toast_txt), post())
        form.select(R.id.spinner_fishUnitsId, 1)
        form.type(R.id.et_quantityId, "")
        assertEquals(form.getString(R.string.fish_total_quantity_toast_txt), post())
        form.type(R.id.et_quantityId, "12")
        assertEquals(form.getString(R.string.select_fish_category_toast_txt), post())
        form.select(R.id.spinner_fishCategoriesId, 1)
        assertEquals(form.getString(R.string.select_fish_size_toast_txt), post())
    }

    @Test
    fun postingWithAPhoneNoUserHasAsksToLogIn() {
        // The stub has no user with this phone, so even a complete form ends with the login toast
        // instead of a post.
        logIn("01999999999", true)
        val form = start(ProductDetailsActivity::class.java, Intent()
            .putExtra("fishName", "Rui").putExtra("fish_Id", "F002").putExtra("fishImage", image))
        // With no matching user the seller name never shows, so the wait keys on the progress bar
        // going away.
        waitUntil("user list and spinners") {
            form.findViewById<View>(R.id.progressbarId).visibility == View.GONE &&
                listOf(R.id.spinner_fishUnitsId, R.id.spinner_fishCategoriesId, R.id.spinner_fishSizesId)
                    .map { form.findViewById<Spinner>(it).adapter?.count } == listOf(3, 4, 4)
        }
        form.type(R.id.et_priceId, "450")
        form.type(R.id.et_quantityId, "12")
        form.select(R.id.spinner_fishUnitsId, 1)
        form.select(R.id.spinner_fishCategoriesId, 1)
        form.select(R.id.spinner_fishSizesId, 1)
        form.click(R.id.btn_postDataId)
        assertEquals(form.getString(R.string.login_first_txt), latestToast())
    }

    @Test
    fun myPostsListOwnPostsWithTheirDetails() {
        logIn(rahim, true)
        val seller = seller()
        seller.click(R.id.navigation_details)
        val list = myPosts(seller)
        // The seller's single post shows quantity and unit in its name, price per unit, its stored
        // date and SKU, and no sold mark.
        assertEquals(1, list.adapter!!.itemCount)
        val post = row(list, 0)
        assertEquals("Hilsa (20 kg)", post.text(R.id.tv_showFishNameId))
        assertEquals("৳900/kg", post.text(R.id.tv_showPriceId))
        assertEquals("2024-05-01", post.text(R.id.tv_showDateId))
        assertEquals("SKU: SKU0005", post.text(R.id.tv_showSKUId))
        assertFalse(post.findViewById<View>(R.id.iv_soldSuccessId).isShown)
    }

    @Test
    fun aPostRowOnceUsedForADeletedPostShowsTheNextPost() {
        // The adapter is used directly, without a screen: a deleted post and a live post are bound
        // one after the other into the same holder, as when a row is reused while scrolling.
        fun post(deleted: Boolean) = MarketPlace().apply { fishName = "Hilsa"; quantity = 20; price = 900; delete = deleted }
        val adapter = PostListAdapter(seller(), arrayListOf(post(true), post(false)), arrayListOf())
        val holder = adapter.createViewHolder(FrameLayout(app), 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        // Binding the live post must make the row visible again after the deleted post hid it;
        // with the empty third list no unit follows the quantity, as in
        // myPostsShowWithoutUnitsAndStopWhenUnitsFail.
        assertEquals(View.VISIBLE, holder.postItemLayout.visibility)
        assertEquals("Hilsa (20)", holder.fishNameTv.text.toString())
    }

    /** My posts of a seller as the person opens them; the screen's own views, once it answered. */
    private fun openMyPosts(): View {
        val seller = seller()
        seller.click(R.id.navigation_details)
        fun shown() = seller.supportFragmentManager.findFragmentById(R.id.frameLayoutId)
        waitUntil("my posts") { shown() is PostFragment }
        // The views are taken from the fragment itself, and the progress bar going away is the
        // sign that the screen's requests have been answered.
        val screen = shown()!!.requireView()
        waitUntil("an answer") { screen.findViewById<View>(R.id.progressBarId).visibility == View.GONE }
        return screen
    }

    private fun View.refreshing() = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutId).isRefreshing

    @Test
    fun myPostsShowWithoutUnitsAndStopWhenUnitsFail() {
        logIn(rahim, true)
        // A failing unit request must still stop the refresh indicator.
        stub!!.force("GET /api/fishUnit", 500)
        assertFalse(openMyPosts().refreshing())

        // An empty unit list still shows the post, with no unit after its quantity.
        stub!!.force("GET /api/fishUnit", 200, "[]")
        val screen = openMyPosts()
        assertFalse(screen.refreshing())
        val list = screen.findViewById<RecyclerView>(R.id.rv_showPostListItemId)
        assertEquals("Hilsa (20)", row(list, 0).text(R.id.tv_showFishNameId))
    }

    @Test
    fun myPostsOfAPhoneTheServerLacksSayNoPost() {
        // A phone the stub has no user for shows the no-post layout and stops refreshing.
        logIn("01500000000", true)
        val screen = openMyPosts()
        assertTrue(screen.findViewById<View>(R.id.lLayout_noPostFoundId).isShown)
        assertFalse(screen.refreshing())
    }

    @Test
    fun myPostsStopWhenTheUserListFailsOrIsEmpty() {
        logIn(rahim, true)
        // The registration route is forced to fail and then to return an empty list; both must
        // stop the refresh indicator, and the empty list also shows the no-post layout.
        stub!!.force("GET /api/registration", 500)
        assertFalse(openMyPosts().refreshing())

        stub!!.force("GET /api/registration", 200, "[]")
        val screen = openMyPosts()
        assertTrue(screen.findViewById<View>(R.id.lLayout_noPostFoundId).isShown)
        assertFalse(screen.refreshing())
    }

    private fun openMyPost(): PostDetailsActivity {
        val seller = seller()
        seller.click(R.id.navigation_details)
        row(myPosts(seller), 0).performClick()
        // The details screen is built from the intent the row tap started, so it gets the row's
        // extras.
        return start(PostDetailsActivity::class.java, startedBy(seller)!!)
    }

    /**
     * A successful save shows its literal toast and starts the seller dashboard, which is built
     * and returned so the caller can check the list.
     */
    private fun save(post: PostDetailsActivity): SellerActivity {
        post.click(R.id.btn_saveDataId)
        waitUntil("update sent") { latestToast() == "Your post has been updated" }
        return start(SellerActivity::class.java, startedBy(post)!!)
    }

    @Test
    fun updatingAPostShowsItsBidsAndSellsIt() {
        logIn(rahim, true)
        val post = openMyPost()
        // Waits for both the seller name and the price, as both come from the network.
        waitUntil("details") { post.text(R.id.tv_fisherNameId) == "Rahim Mia" && post.text(R.id.tv_fishPriceId) == "৳900/kg" }
        assertEquals("River fish", post.text(R.id.tv_fishCategoryNameId))
        assertEquals("20 kg", post.text(R.id.tv_fishQuantityId))
        assertEquals("SKU0005", post.text(R.id.tv_fishSkuId))
        assertEquals(rahim, post.text(R.id.tv_fisherPhoneNumberId))

        val bids = post.findViewById<RecyclerView>(R.id.rv_showBiddingListItemId)
        waitUntil("bids") { bids.adapter?.itemCount == 1 }
        val bid = row(bids, 0)
        assertEquals("Karim Uddin", bid.text(R.id.tv_buyerNameId))
        // Tapping a bid opens a dialog; tapping its phone number starts a dial intent whose tel
        // Uri ends in the bidder's phone.
        bid.findViewById<View>(R.id.lLayout_biddingDetailsId).performClick()
        dialogClick(R.id.tv_alertDialogBiddingPhoneNumberId)
        val dial = startedBy(post)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertTrue(dial.data.toString().endsWith("01822222222"))

        // The saved price, quantity and sold state must show in the dashboard's first row after
        // saving.
        post.type(R.id.et_fishPriceId, "950")
        post.type(R.id.et_fishQuantityId, "15")
        post.findViewById<CheckBox>(R.id.ckb_soldId).isChecked = true
        val row = row(myPosts(save(post)), 0)
        assertEquals("Hilsa (15 kg)", row.text(R.id.tv_showFishNameId))
        assertEquals("৳950/kg", row.text(R.id.tv_showPriceId))
        assertTrue(row.findViewById<View>(R.id.iv_soldSuccessId).isShown)

        // A new buyer dashboard with a connection broadcast loads the home list, where the post
        // just sold no longer appears.
        val buyer = buyer()
        setConnected(true)
        val home = buyer.findViewById<RecyclerView>(R.id.rv_showListItemId)
        waitUntil("buyer home") { home.adapter != null }
        assertEquals(1, home.adapter!!.itemCount) // only Salma's prawn is left
    }

    @Test
    fun deletingAPostLeavesMyPostsEmpty() {
        logIn(rahim, true)
        val post = openMyPost()
        // After a deleted post is saved, the list is hidden and the no-post layout is shown.
        post.findViewById<CheckBox>(R.id.ckb_deleteId).isChecked = true
        val seller = save(post)
        assertFalse(myPosts(seller).isShown)
        assertTrue(seller.shown(R.id.lLayout_noPostFoundId))
    }

    @Test
    fun savingAPostWithoutPriceOrQuantitySaysWhichIsMissing() {
        logIn(rahim, true)
        // The details screen is built straight from extras, so its fields are filled without
        // waiting on the network.
        val post = start(PostDetailsActivity::class.java, Intent().putExtra("fishName", "Hilsa").putExtra("fishSku", "SKU0005")
            .putExtra("fishRealImage", image).putExtra("fishPrice", 900).putExtra("fishQuantity", 20))
        // An empty price is reported first; with a price but no quantity, the quantity toast
        // follows, and the save button stays enabled after either failed check.
        post.type(R.id.et_fishPriceId, "")
        post.click(R.id.btn_saveDataId)
        assertEquals(post.getString(R.string.enter_fish_price_toast_txt), latestToast())
        post.type(R.id.et_fishPriceId, "950")
        post.type(R.id.et_fishQuantityId, "")
        post.click(R.id.btn_saveDataId)
        assertEquals(post.getString(R.string.fish_total_quantity_toast_txt), latestToast())
        assertTrue(post.findViewById<View>(R.id.btn_saveDataId).isEnabled)
    }

    @Test
    fun savingAPostTheServerNoLongerHasSaysSo() {
        logIn(rahim, true)
        // The stub has no post with this SKU, so saving ends with the not-found toast, and the
        // save button is enabled again after the answer.
        val post = start(PostDetailsActivity::class.java, Intent().putExtra("fishName", "Hilsa").putExtra("fishSku", "SKU0099")
            .putExtra("fishRealImage", image).putExtra("fishPrice", 900).putExtra("fishQuantity", 20))
        post.click(R.id.btn_saveDataId)
        waitUntil("answer") { latestToast() == "This post doesn't exist" }
        assertTrue(post.findViewById<View>(R.id.btn_saveDataId).isEnabled)
    }
}
