/*
 * Robolectric tests of the buyer flows against the JobTest server stub. They cover the home grid
 * offline, online and after listings change, the listing details page with its bids and dial
 * action, placing bids, the my-bids tab, search with its filter spinners, and the login dialog.
 * Helpers build screens with an English language extra, lay out RecyclerViews so their rows exist,
 * and fire the pull-to-refresh listener directly. Asynchronous answers are awaited with waitUntil,
 * and screens a click starts are fetched with startedBy and built by hand.
 */
package fisheries.android

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.telephony.PhoneNumberUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fisheries.android.activity.BuyerActivity
import fisheries.android.activity.BuyerProductDetailsActivity
import fisheries.android.activity.LoginActivity
import fisheries.android.activity.SearchActivity
import fisheries.android.apiClass.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class BuyerJobsTest : JobTest() {
    /** The buyer home as BuyerActivity ends up after applying the (English) language. */
    private fun buyerHome(): BuyerActivity = Robolectric.buildActivity(
        BuyerActivity::class.java, Intent(app, BuyerActivity::class.java).putExtra("currentLanguage", "en")
    ).setup().visible().get()

    /**
     * Both the home screen and SearchActivity show their listings in a RecyclerView with this id.
     */
    private fun grid(activity: android.app.Activity) = activity.findViewById<RecyclerView>(R.id.rv_showListItemId)

    private fun item(list: RecyclerView, i: Int): View {
        // Without a measure and layout pass a RecyclerView creates no rows, and
        // findViewHolderForAdapterPosition would return null; 1000 by 2000 pixels leaves room for
        // the rows these tests read.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** What SwipeRefreshLayout does once a person's pull-down gesture ends past its threshold. */
    private fun pullToRefresh(layout: SwipeRefreshLayout) {
        // mListener is a private field of SwipeRefreshLayout reached by reflection; if the library
        // renamed it, this line would throw NoSuchFieldException.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun awaitStarted(activity: android.app.Activity): Intent {
        var started: Intent? = null
        // The lambda stores the intent as a side effect, so the intent that ended the wait is the
        // one returned.
        waitUntil("a screen to start") { started = startedBy(activity); started != null }
        return started!!
    }

    /** Opens the listing at [i] of the connected home grid as a person taps it. */
    private fun openListing(i: Int): Intent {
        val home = buyerHome()
        // The grid is awaited only after connectivity is turned on.
        setConnected(true)
        waitUntil("the grid") { grid(home).adapter?.itemCount == 2 }
        item(grid(home), i).performClick()
        // The tap's intent is returned unbuilt, so each test decides when to build the details
        // page.
        return startedBy(home)!!
    }

    private fun details(intent: Intent) =
        Robolectric.buildActivity(BuyerProductDetailsActivity::class.java, intent).setup().visible().get()

    @Test
    fun buyerHomeListsUnsoldFishOfflineAndOnRefresh() {
        val home = buyerHome()
        // Offline, the no-internet layout and a snackbar appear; the snackbar text is looked up
        // from the decor view, which contains it.
        setConnected(false)
        assertTrue(home.findViewById<View>(R.id.linear_noInternetConnectionLayoutId).isShown)
        assertEquals("No internet connection", text(home.window.decorView, R.id.snackbar_text))

        setConnected(true)
        waitUntil("the grid") { grid(home).adapter?.itemCount == 2 }
        assertFalse(home.findViewById<View>(R.id.linear_noInternetConnectionLayoutId).isShown)
        assertEquals("Hilsa", text(item(grid(home), 0), R.id.tv_fishNameId))
        // Price and unit are joined as the taka sign, the price, a slash and the unit, e.g. 900
        // and kg.
        assertEquals("৳900/kg", text(item(grid(home), 0), R.id.tv_fishPriceId))
        assertEquals("Prawn", text(item(grid(home), 1), R.id.tv_fishNameId))

        val api = RetrofitClient.instance
        // Changes are written straight through the API so the next pull sees them: SKU0005 gets
        // price 950, and the SKU0006 call with true as its fourth argument takes that listing off
        // the grid.
        api.fishUpdatePostDetails("SKU0005", 950, 20, false, false).execute()
        api.fishUpdatePostDetails("SKU0006", 0, 0, true, false).execute()
        pullToRefresh(home.findViewById(R.id.swipeRefreshLayoutId))
        waitUntil("the refreshed grid") { grid(home).adapter?.itemCount == 1 }
        assertEquals("৳950/kg", text(item(grid(home), 0), R.id.tv_fishPriceId))

        // true as the fifth argument takes SKU0005 off the grid too, leaving nothing to list.
        api.fishUpdatePostDetails("SKU0005", 950, 20, false, true).execute()
        pullToRefresh(home.findViewById(R.id.swipeRefreshLayoutId))
        waitUntil("the no fish layout") { home.findViewById<View>(R.id.lLayout_noFishListFoundId).isShown }
        // When nothing is left, the grid itself is hidden as well as the no-fish layout being
        // shown.
        assertFalse(grid(home).isShown)
    }

    @Test
    fun buyerHomeListsFishWithoutUnitsAndStopsWhenUnitsFail() {
        // Even with the unit list failing, the screen must end both its progress bar and its
        // refresh state.
        stub!!.force("GET /api/fishUnit", 500)
        val home = buyerHome()
        setConnected(true)
        waitUntil("an answer") { !home.findViewById<View>(R.id.progressBarId).isShown }
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutId)
        assertFalse(refresh.isRefreshing)

        // An empty unit list lets listings load, but prices then show without a unit, e.g. ৳900
        // instead of ৳900/kg.
        stub!!.force("GET /api/fishUnit", 200, "[]")
        pullToRefresh(refresh)
        waitUntil("the grid") { grid(home).adapter?.itemCount == 2 }
        assertEquals("৳900", text(item(grid(home), 0), R.id.tv_fishPriceId))
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun buyerHomeKeepsOneConnectionReceiverWhileShown() {
        val home = buyerHome()
        // connectionReceivers counts receivers registered with the app: the home tab holds one,
        // the details tab none, and returning home registers one again.
        assertEquals(1, connectionReceivers())
        home.findViewById<View>(R.id.navigation_details).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, connectionReceivers())
        home.findViewById<View>(R.id.navigation_home).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, connectionReceivers())
    }

    @Test
    fun listingDetailsShowFishSellerBidsAndDialTheSeller() {
        // Listing 0 is SKU0005, which already has one bid.
        val page = details(openListing(0))
        waitUntil("the seller and the bids") {
            text(page.window.decorView, R.id.tv_fisherNameId) == "Rahim Mia" &&
                page.findViewById<RecyclerView>(R.id.rv_showBiddingListItemId).adapter?.itemCount == 1
        }
        // The price label is awaited as well before all the labels are read.
        waitUntil("the labels") { text(page.window.decorView, R.id.tv_fishPriceId) == "৳900/kg" }
        val shown = listOf(R.id.toolbarFishNameTitleTvId, R.id.tv_fishCategoryNameId, R.id.tv_fishSizeId,
            R.id.tv_fishQuantityId, R.id.tv_fishSkuId, R.id.tv_fisherPhoneNumberId, R.id.tv_fisherAddressId)
            .map { text(page.window.decorView, it) }
        assertEquals(listOf("Hilsa", "River fish", "Large", "20 kg", "SKU0005", "01711111111",
            "Baradi, Sonargaon, Narayanganj"), shown)
        val bid = item(page.findViewById(R.id.rv_showBiddingListItemId), 0)
        assertEquals("Karim Uddin", text(bid, R.id.tv_buyerNameId))

        // Granting CALL_PHONE beforehand keeps a permission request out of the way; the click must
        // still start ACTION_DIAL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        page.findViewById<View>(R.id.tv_fisherPhoneNumberId).performClick()
        val dial = startedBy(page)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // stripSeparators drops formatting characters, so a number written with spaces or dashes
        // in the URI still compares equal.
        assertEquals("01711111111", PhoneNumberUtils.stripSeparators(dial.data!!.schemeSpecificPart))
    }

    @Test
    fun biddingChecksFieldsNeedsLoginAndAddsTheBid() {
        // Listing 1 has no bids yet.
        val listing = openListing(1)
        var page = details(listing)
        // submit reads page on every call, so it clicks whichever page is current after page is
        // reassigned below.
        val submit = { page.findViewById<View>(R.id.btn_submitId).performClick() }
        submit()
        assertEquals("Please enter the fish price", latestToast())
        page.findViewById<EditText>(R.id.et_priceId).setText("650")
        submit()
        assertEquals("Please enter the total quantity of fish", latestToast())
        page.findViewById<EditText>(R.id.et_quantityId).setText("4")
        submit()
        // With both fields filled and no stored login, the bid stops at the login message.
        waitUntil("the login message") { latestToast() == "You are not logged in, please login first!" }

        logIn("01822222222", false)
        // A new page is built so that it reads the login stored just now.
        page = details(listing)
        waitUntil("no bids yet") { page.findViewById<View>(R.id.lLayout_noBiddingListFoundId).isShown }
        page.findViewById<EditText>(R.id.et_priceId).setText("650")
        page.findViewById<EditText>(R.id.et_quantityId).setText("4")
        page.findViewById<EditText>(R.id.et_descriptionId).setText("Today")
        submit()
        val bids = page.findViewById<RecyclerView>(R.id.rv_showBiddingListItemId)
        waitUntil("the new bid") { bids.adapter?.itemCount == 1 }
        assertEquals("Your bid has been placed", latestToast())
        // A placed bid clears the price and quantity fields.
        assertEquals("", page.findViewById<EditText>(R.id.et_priceId).text.toString())
        assertEquals("", page.findViewById<EditText>(R.id.et_quantityId).text.toString())
        assertEquals("01822222222", text(item(bids, 0), R.id.tv_buyerPhoneNumberId))
        assertFalse(page.findViewById<View>(R.id.lLayout_noBiddingListFoundId).isShown)
    }

    @Test
    fun aBidTheServerFailsShowsWhyAndCanBeSentAgain() {
        logIn("01822222222", false)
        val page = details(openListing(1))
        // The forced 500 must toast the reason phrase and leave the submit button usable.
        stub!!.force("POST /api/bidding", 500)
        page.findViewById<EditText>(R.id.et_priceId).setText("650")
        page.findViewById<EditText>(R.id.et_quantityId).setText("4")
        page.findViewById<View>(R.id.btn_submitId).performClick()
        waitUntil("the server's answer") { latestToast() == "Internal Server Error" }
        assertTrue(page.findViewById<View>(R.id.btn_submitId).isEnabled)
    }

    @Test
    fun myBidsListsTheUsersBidsAndOpensTheListing() {
        // A user with no bids sees the empty layout under the details tab.
        logIn("01711111111", true)
        val home = buyerHome()
        home.findViewById<View>(R.id.navigation_details).performClick()
        waitUntil("the empty layout") { home.findViewById<View>(R.id.lLayout_noBiddingListFoundId)?.isShown == true }

        logIn("01822222222", false)
        // Going home and back reloads the tab for the newly stored user.
        home.findViewById<View>(R.id.navigation_home).performClick()
        home.findViewById<View>(R.id.navigation_details).performClick()
        val bids = { home.findViewById<RecyclerView>(R.id.rv_showBidListItemId) }
        waitUntil("my bids") { bids()?.adapter?.itemCount == 1 }
        // endsWith allows a label in front of the SKU.
        assertTrue(text(item(bids(), 0), R.id.tv_biddingFishSkuId).endsWith("SKU0005"))

        item(bids(), 0).findViewById<View>(R.id.lLayout_biddingDetailsId).performClick()
        // Tapping a bid row opens the details of the listing it belongs to.
        val page = details(awaitStarted(home))
        waitUntil("the seller") { text(page.window.decorView, R.id.tv_fisherNameId) == "Rahim Mia" }
        assertEquals("SKU0005", text(page.window.decorView, R.id.tv_fishSkuId))
        assertEquals("Hilsa", text(page.window.decorView, R.id.toolbarFishNameTitleTvId))
    }

    @Test
    fun searchFillsFiltersAndSendsThem() {
        val home = buyerHome()
        home.findViewById<View>(R.id.linear_searchLayoutId).performClick()
        // The search screen is built from the intent that the home search layout started.
        val search = Robolectric.buildActivity(SearchActivity::class.java, startedBy(home)).setup().visible().get()
        setConnected(true)
        // The eight filter spinners in screen order: fish name, fish farmer, category, size,
        // division, district, upazila and union.
        val spinners = listOf(R.id.spinner_fishNameId, R.id.spinner_fisherManId, R.id.spinner_fishCategoryId,
            R.id.spinner_fishSizeId, R.id.spinner_divisionId, R.id.spinner_districtId, R.id.spinner_upazilaId,
            R.id.spinner_unionId).map { search.findViewById<Spinner>(it) }
        waitUntil("the filters and the listing") {
            spinners.all { it.adapter != null } && grid(search).adapter?.itemCount == 2
        }
        assertEquals("৳900/kg", text(item(grid(search), 0), R.id.tv_fishPriceId))
        // Every spinner must list its placeholder first, then the names in the order the server
        // sent them.
        val entries = spinners.map { s -> (0 until s.adapter.count).map { s.adapter.getItem(it).toString() } }
        assertEquals(listOf(
            listOf("Select fish name", "Hilsa", "Rui", "Pangas", "Prawn"),
            listOf("Select fish farmer", "Rahim Mia", "Salma Begum"),
            listOf("Select category", "River fish", "Sea fish", "Farmed fish"),
            listOf("Select size", "Small", "Medium", "Large"),
            listOf("Select division", "ঢাকা", "খুলনা"),
            listOf("Select district", "নারায়ণগঞ্জ", "বাগেরহাট"),
            listOf("Select upazila", "সোনারগাঁও", "মোংলা"),
            listOf("Select union", "বারদী", "চিলা")), entries)

        val button = search.findViewById<View>(R.id.ivBtn_searchFishItemId)
        // The search button starts hidden and appears once a maximum price is typed.
        assertFalse(button.isShown)
        search.findViewById<EditText>(R.id.et_maximumPriceId).setText("800")
        assertTrue(button.isShown)
        button.performClick()
        // With the 800 limit only Prawn remains, since Hilsa costs 900.
        waitUntil("the search result") {
            grid(search).adapter?.itemCount == 1 && text(item(grid(search), 0), R.id.tv_fishNameId) == "Prawn"
        }

        // Position 1 is the first fish after the placeholder; FishNameFilterItemSelectedListener
        // stores its text in fishName.
        spinners[0].setSelection(1)
        waitUntil("the name filter") { search.fishName == "Hilsa" }
        button.performClick()
        // Hilsa at 900 exceeds the 800 limit still in place, so the result is empty.
        waitUntil("the no fish layout") { search.findViewById<View>(R.id.lLayout_noFishListFoundId).isShown }
    }

    /**
     * Unlike buyerHome, no language extra is passed here.
     */
    private fun search(): SearchActivity = Robolectric.buildActivity(
        SearchActivity::class.java, Intent(app, SearchActivity::class.java)
    ).setup().visible().get()

    @Test
    fun searchFieldTakesTypedTextAndSearchesOnItsSearchKey() {
        val search = search()
        setConnected(true)
        waitUntil("the listing") { grid(search).adapter?.itemCount == 2 }
        val field = search.findViewById<EditText>(R.id.et_searchId)
        val refresh = search.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutId)
        // A down and an up event for H type one letter without starting a search or a refresh.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) field.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_H))
        assertEquals("h", field.text.toString())
        assertFalse(refresh.isRefreshing)

        search.findViewById<EditText>(R.id.et_maximumPriceId).setText("800")
        // Enter on the field runs the search with the typed maximum price of 800.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) field.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_ENTER))
        waitUntil("the search result") { grid(search).adapter?.itemCount == 1 && !refresh.isRefreshing }
        assertEquals("Prawn", text(item(grid(search), 0), R.id.tv_fishNameId))
    }

    @Test
    fun searchStopsRefreshingWhenUnitsDoNotCome() {
        // An empty unit list must still end the refresh state, both for the listing and for a
        // search.
        stub!!.force("GET /api/fishUnit", 200, "[]")
        val search = search()
        val refresh = search.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutId)
        setConnected(true)
        waitUntil("the listing's end") { !refresh.isRefreshing }
        search.findViewById<EditText>(R.id.et_maximumPriceId).setText("800")
        search.findViewById<View>(R.id.ivBtn_searchFishItemId).performClick()
        waitUntil("the search's end") { !refresh.isRefreshing }

        // A failing unit list during a search must toast the reason phrase and stop refreshing.
        stub!!.force("GET /api/fishUnit", 500)
        search.findViewById<View>(R.id.ivBtn_searchFishItemId).performClick()
        waitUntil("the search's error") { latestToast() == "Internal Server Error" && !refresh.isRefreshing }
        // Clearing the toasts lets the next wait see only a toast from the pull, not the earlier
        // search error.
        ShadowToast.reset()
        pullToRefresh(refresh)
        waitUntil("the listing's error") { latestToast() == "Internal Server Error" && !refresh.isRefreshing }
    }

    @Test
    fun closedSearchStopsListeningForTheConnection() {
        val search = Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup()
        // SearchActivity registers at least one connectivity receiver while alive, and none may
        // remain after destroy.
        assertTrue(connectionReceivers() > 0)
        search.pause().stop().destroy()
        assertEquals(0, connectionReceivers())
    }

    @Test
    fun profileWithoutLoginOpensTheLoginDialog() {
        val home = buyerHome()
        home.findViewById<View>(R.id.navigation_profile).performClick()
        // Without a stored login, the profile tab shows a dialog instead of a profile.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_popUpLoginId).performClick()
        assertFalse(dialog.isShowing)
        // The dialog's login button closes the dialog and starts LoginActivity from the home
        // screen.
        assertEquals(LoginActivity::class.java.name, startedBy(home)!!.component!!.className)
    }
}
