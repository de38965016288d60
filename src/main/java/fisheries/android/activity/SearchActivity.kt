/*
 * Shows a three-column grid of marketplace fish listings and lets the user narrow it with price
 * fields, a text search and id-based filters. Nothing is loaded in onCreate: loading starts only
 * when onNetworkConnectionChanged reports a connection, which calls fetchData. fetchData sends the
 * filter-list requests and the fish-unit request. The listing request is chained after the units
 * arrive, because each adapter is built with both lists. A filtered search reads the price fields
 * and the stored ids, and each load re-points the pull-to-refresh listener so that a pull repeats
 * the most recent kind of query with the same arguments.
 */
package fisheries.android.activity

import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputEditText
import fisheries.android.R
import fisheries.android.adapter.MarketPlaceAdapter
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.Category
import fisheries.android.model.District
import fisheries.android.model.Division
import fisheries.android.model.FishName
import fisheries.android.model.FishSize
import fisheries.android.model.FishUnit
import fisheries.android.model.MarketPlace
import fisheries.android.model.Seller
import fisheries.android.model.Union
import fisheries.android.model.Upazila
import fisheries.android.other.AppController
import fisheries.android.other.ConnectionReceiver
import fisheries.android.other.Utility
import fisheries.android.other.Utility.visibilityGone
import fisheries.android.other.Utility.visibilityVisible
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : AppCompatActivity(), ConnectionReceiver.ConnectionReceiverListener {
    internal lateinit var fishNameSpinner: Spinner
    internal lateinit var fisherManSpinner: Spinner
    internal lateinit var fishCategorySpinner: Spinner
    internal lateinit var fishSizeSpinner: Spinner
    internal lateinit var divisionSpinner: Spinner
    internal lateinit var districtSpinner: Spinner
    internal lateinit var upazilaSpinner: Spinner
    internal lateinit var unionSpinner: Spinner
    private lateinit var minimumPriceEt: TextInputEditText
    private lateinit var maximumPriceEt: TextInputEditText
    internal lateinit var searchFishItemIvBtn: ImageButton
    private lateinit var noFishListFoundLLayout: LinearLayout
    private lateinit var noInternetConnectionLayout: LinearLayout
    private lateinit var searchEt: EditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var relativeLayout: RelativeLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * These are filter values sent as they are to the filter request; a null leaves that criterion
     * null in the call. fishName is cleared by searchValidation whenever fishNameId equals 0.
     */
    internal var fishNameId: Int? = null
    internal var sellerId: Int? = null
    internal var categoryId: Int? = null
    internal var fishSizeId: Int? = null
    internal var divisionId: Int? = null
    internal var districtId: Int? = null
    internal var upazilaId: Int? = null
    internal var unionId: Int? = null
    private var minimumPrice: String? = null
    private var maximumPrice: String? = null
    internal var fishName: String? = null

    internal var fishNameList = ArrayList<FishName>()
    internal var fishNameTextList = ArrayList<String>()
    internal var sellerList = ArrayList<Seller>()
    internal var sellerNameList = ArrayList<String>()
    internal var sellerNameIdMap = HashMap<String, Int>()
    internal var fishSizeList = ArrayList<FishSize>()
    internal var fishSizeNameList = ArrayList<String>()
    internal var fishSizeNameIdMap = HashMap<String, Int>()
    internal var categoryList = ArrayList<Category>()
    internal var categoryNameList = ArrayList<String>()
    internal var categoryNameIdMap = HashMap<String, Int>()
    internal var divisionList = ArrayList<Division>()
    internal var divisionNameList = ArrayList<String>()
    internal var divisionNameIdMap = HashMap<String, Int>()
    internal var districtList = ArrayList<District>()
    internal var districtNameList = ArrayList<String>()
    internal var districtNameIdMap = HashMap<String, Int>()
    internal var upazilaList = ArrayList<Upazila>()
    internal var upazilaNameList = ArrayList<String>()
    internal var upazilaNameIdMap = HashMap<String, Int>()
    internal var unionList = ArrayList<Union>()
    internal var unionNameList = ArrayList<String>()
    internal var unionNameIdMap = HashMap<String, Int>()

    /**
     * marketPlaceList keeps the last raw listing response, and sampleFishList keeps the subset of
     * it that is neither sold nor deleted, which is what the adapter shows. Both listing callbacks
     * reuse the same sampleFishList instance.
     */
    private var marketPlaceList = ArrayList<MarketPlace>()
    private var sampleFishList = ArrayList<MarketPlace>()
    private var fishUnitList = ArrayList<FishUnit>()
    /**
     * Every receiver registered by setConnectionReceiver is kept here so that onDestroy can
     * unregister each one from baseContext.
     */
    private val connectionReceivers = ArrayList<ConnectionReceiver>()

    /**
     * initialization must run before any other step, because customToolbar, the focus request, the
     * text watchers and the listeners all touch lateinit views that it binds.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setConnectionReceiver()
        initialization()
        customToolbar()
        setEditTextFocus()
        buttonVisibilityWithEditText()
        onClick()
    }

    /**
     * Sends nine independent asynchronous requests with no ordering among them. The eight filter
     * requests get callback objects that are handed this activity. The last call loads units and
     * then listings, and it also installs the refresh listener.
     */
    private fun fetchData() {
        fetchFishNameFilter()
        fetchSellerFilter()
        fetchFishCategoryFilter()
        fetchFishSizeFilter()
        fetchDivisionFilter()
        fetchDistrictFilter()
        fetchUpazilaFilter()
        fetchUnionFilter()
        getFishesWithUnit()
    }

    private fun setEditTextFocus() {
        searchEt.requestFocus()
    }

    /**
     * The first refresh listener reloads units and then listings. getFishes replaces it once units
     * have arrived, so later pulls reload only listings with the units already fetched.
     */
    private fun getFishesWithUnit() {
        swipeRefreshLayout.setOnRefreshListener { fetchFishesWithUnit() }
        fetchFishesWithUnit()
    }

    private fun fetchFishesWithUnit() {
        swipeRefreshLayout.setRefreshing(true)
        // Runs on the Retrofit callback path, so the indicator, toasts and later calls happen when
        // the response comes back, not when this method returns.
        RetrofitClient.instance.getFishUnits.enqueue(object : Callback<ArrayList<FishUnit>> {
            override fun onResponse(call: Call<ArrayList<FishUnit>>, response: Response<ArrayList<FishUnit>>) {
                // The indicator stays on when the listing request follows. fetchFishes turns it
                // off.
                swipeRefreshLayout.setRefreshing(true)
                if (response.isSuccessful) {
                    // A null or empty unit list stops here, so no listing request is made and the
                    // screen is left as it was, with the indicator off.
                    if (response.body() != null && !response.body()!!.isEmpty()) {
                        fishUnitList = response.body()!!
                        getFishes(fishUnitList)
                    } else {
                        swipeRefreshLayout.setRefreshing(false)
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false)
                    // Prefixing the empty string turns the message into a String for the toast.
                    Toast.makeText(this@SearchActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ArrayList<FishUnit>>, t: Throwable) {
                swipeRefreshLayout.setRefreshing(false)
                Toast.makeText(this@SearchActivity, "" + t.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * This is the unit-then-filter path used by the search button and the enter key. Unlike
     * fetchFishesWithUnit, it checks connectivity first. When offline, it shows the no-internet
     * snackbar and makes no request.
     */
    private fun fetchFilterFishesWithUnit() {
        if (ConnectionReceiver.isConnected()) {
            swipeRefreshLayout.setRefreshing(true)
            RetrofitClient.instance.getFishUnits.enqueue(object : Callback<ArrayList<FishUnit>> {
                override fun onResponse(
                    call: Call<ArrayList<FishUnit>>,
                    response: Response<ArrayList<FishUnit>>
                ) {
                    // Old units are dropped before the result is checked. After an unsuccessful or
                    // empty response, fishUnitList stays empty until the next successful load. A
                    // network failure goes to onFailure instead and leaves the list untouched.
                    fishUnitList.clear()
                    swipeRefreshLayout.setRefreshing(true)
                    if (response.isSuccessful) {
                        if (response.body() != null && !response.body()!!.isEmpty()) {
                            fishUnitList = response.body()!!
                            // Units are passed on so that the filtered listings are shown with the
                            // same unit list that just arrived.
                            searchValidation(fishUnitList)
                        } else {
                            swipeRefreshLayout.setRefreshing(false)
                        }
                    } else {
                        swipeRefreshLayout.setRefreshing(false)
                        Toast.makeText(this@SearchActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<ArrayList<FishUnit>>, t: Throwable) {
                    swipeRefreshLayout.setRefreshing(false)
                    Toast.makeText(this@SearchActivity, "" + t.message, Toast.LENGTH_LONG).show()
                }
            })
        } else {
            Utility.snackBar(this, relativeLayout, getText(R.string.no_internet_connection_txt), Color.BLACK, Color.RED)
        }
    }

    /**
     * The listener captures this exact fishUnits list, so a later pull-to-refresh reuses it
     * without asking for units again.
     */
    private fun getFishes(fishUnits: ArrayList<FishUnit>) {
        swipeRefreshLayout.setOnRefreshListener { fetchFishes(fishUnits) }
        fetchFishes(fishUnits)
    }

    /**
     * This is the unfiltered listing request. Response handling is the same as in
     * fetchFilterFishes; only the request differs.
     */
    private fun fetchFishes(fishUnits: ArrayList<FishUnit>) {
        swipeRefreshLayout.setRefreshing(true)
        RetrofitClient.instance.getFishDetails.enqueue(object : Callback<ArrayList<MarketPlace>> {
            override fun onResponse(
                call: Call<ArrayList<MarketPlace>>,
                response: Response<ArrayList<MarketPlace>>
            ) {
                // The shown list is emptied on every response, including unsuccessful ones, before
                // the new body is examined.
                sampleFishList.clear()
                var deleteFish = false
                // The indicator is turned off as soon as any response arrives, whether or not it
                // succeeded.
                swipeRefreshLayout.setRefreshing(false)
                if (response.isSuccessful) {
                    if (response.body() != null && !response.body()!!.isEmpty()) {
                        marketPlaceList = response.body()!!
                        for (fish in marketPlaceList) {
                            // deleteFish is false, so a listing is kept only when both sold and
                            // delete are false. For example, a body of three fish with (sold,
                            // delete) of (false,false), (true,false) and (false,true) keeps one
                            // fish.
                            if (fish.sold == deleteFish && fish.delete == deleteFish) {
                                sampleFishList.add(fish)
                            }
                        }
                        // A non-empty response where every item is sold or deleted shows the same
                        // empty-state layout as an empty response.
                        if (sampleFishList.size == 0) {
                            visibilityGone(recyclerView)
                            visibilityVisible(noFishListFoundLLayout)
                        } else {
                            visibilityGone(noFishListFoundLLayout)
                            visibilityVisible(recyclerView)
                            // A new adapter is built on every successful load, taking the filtered
                            // list and the units passed to this call.
                            recyclerView.setAdapter(MarketPlaceAdapter(this@SearchActivity, sampleFishList, fishUnits))
                        }
                    } else {
                        visibilityGone(recyclerView)
                        visibilityVisible(noFishListFoundLLayout)
                    }
                } else {
                    // An unsuccessful response only shows a toast; the recycler and the
                    // empty-state layout keep whatever visibility they had.
                    Toast.makeText(this@SearchActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ArrayList<MarketPlace>>, t: Throwable) {
                swipeRefreshLayout.setRefreshing(false)
                Toast.makeText(this@SearchActivity, "" + t.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Field contents are read at the moment of the search, not when they were typed. toIntOrNull
     * turns "50" into 50, while "" or "50.5" becomes null, so an empty or decimal price sends no
     * numeric bound. For example, min "100" and max "" call getFilterFishes with 100 and null.
     */
    private fun searchValidation(fishUnits: ArrayList<FishUnit>) {
        minimumPrice = minimumPriceEt.getText().toString()
        maximumPrice = maximumPriceEt.getText().toString()
        // fishNameId of 0 clears any fishName, so the request carries null for the name.
        if (fishNameId == 0) fishName = null
        getFilterFishes(
                minimumPrice!!.toIntOrNull(),
                maximumPrice!!.toIntOrNull(),
                fishName,
                sellerId,
                categoryId,
                fishSizeId,
                divisionId,
                districtId,
                upazilaId,
                unionId,
                fishUnits
        )
    }

    /**
     * The listener captures the argument values, not the fields. After a search with min 50,
     * editing the field to 80 and then pulling to refresh still requests min 50 until the search
     * is run again.
     */
    private fun getFilterFishes(
            minPrice: Int? = null,
            maxPrice: Int? = null,
            fishName: String? = null,
            customer: Int? = null,
            category: Int? = null,
            fishSize: Int? = null,
            division: Int? = null,
            district: Int? = null,
            upazila: Int? = null,
            union: Int? = null,
            fishUnits: ArrayList<FishUnit>
    ) {
        swipeRefreshLayout.setOnRefreshListener {
            fetchFilterFishes(
                    minPrice,
                    maxPrice,
                    fishName,
                    customer,
                    category,
                    fishSize,
                    division,
                    district,
                    upazila,
                    union,
                    fishUnits
            )
        }
        fetchFilterFishes(minPrice, maxPrice, fishName, customer, category, fishSize, division, district, upazila, union, fishUnits)
    }

    /**
     * Sends the filter request with the given criteria, ten in all, each possibly null. The
     * response is handled exactly like fetchFishes: the indicator goes off, unsold and undeleted
     * items are kept, and the grid or the empty-state layout is shown.
     */
    private fun fetchFilterFishes(
            minPrice: Int? = null,
            maxPrice: Int? = null,
            fishName: String? = null,
            customer: Int? = null,
            category: Int? = null,
            fishSize: Int? = null,
            division: Int? = null,
            district: Int? = null,
            upazila: Int? = null,
            union: Int? = null,
            fishUnits: ArrayList<FishUnit>
    ) {
        swipeRefreshLayout.setRefreshing(true)
        RetrofitClient.instance
                .getFishFilterData(
                        minPrice,
                        maxPrice,
                        fishName,
                        customer,
                        category,
                        fishSize,
                        division,
                        district,
                        upazila,
                        union
                )
                .enqueue(
                        object : Callback<ArrayList<MarketPlace>> {
                            override fun onResponse(
                                    call: Call<ArrayList<MarketPlace>>,
                                    response: Response<ArrayList<MarketPlace>>
                            ) {
                                // Like fetchFishes, the shown list is cleared before the response
                                // is checked, so an error response still empties it.
                                sampleFishList.clear()
                                var deleteFish = false
                                swipeRefreshLayout.setRefreshing(false)
                                if (response.isSuccessful) {
                                    if (response.body() != null && !response.body()!!.isEmpty()) {
                                        marketPlaceList = response.body()!!
                                        for (fish in marketPlaceList) {
                                            // The same sold and delete filter applies to
                                            // server-filtered results, so a filtered match that is
                                            // sold is still hidden.
                                            if (fish.sold == deleteFish && fish.delete == deleteFish) {
                                                sampleFishList.add(fish)
                                            }
                                        }
                                        if (sampleFishList.size == 0) {
                                            visibilityGone(recyclerView)
                                            visibilityVisible(noFishListFoundLLayout)
                                        } else {
                                            visibilityGone(noFishListFoundLLayout)
                                            visibilityVisible(recyclerView)
                                            recyclerView.setAdapter(
                                                    MarketPlaceAdapter(
                                                            this@SearchActivity,
                                                            sampleFishList,
                                                            fishUnits
                                                    )
                                            )
                                        }
                                    } else {
                                        visibilityGone(recyclerView)
                                        visibilityVisible(noFishListFoundLLayout)
                                    }
                                } else {
                                    // An unsuccessful filtered response leaves the earlier grid's
                                    // visibility unchanged and only shows the message.
                                    Toast.makeText(this@SearchActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                                }
                            }

                            override fun onFailure(
                                    call: Call<ArrayList<MarketPlace>>,
                                    t: Throwable
                            ) {
                                swipeRefreshLayout.setRefreshing(false)
                                Toast.makeText(this@SearchActivity, "" + t.message, Toast.LENGTH_LONG).show()
                            }
                        }
                )
    }

    /**
     * Wires the two ways of starting a filtered search: the enter key in the search field and the
     * search image button.
     */
    private fun onClick() {
        searchWithSearchBar()
        searchWithSpinnerAndEt()
    }

    private fun searchWithSpinnerAndEt() {
        // Both this button and the enter key go through fetchFilterFishesWithUnit, so each search
        // fetches units again before the filter request.
        searchFishItemIvBtn.setOnClickListener { fetchFilterFishesWithUnit() }
    }

    /**
     * The back key closes the screen. The enter key, which the keyboard's search action sends,
     * starts a filtered search and hides the keyboard when it is released. Other keys go on to
     * the field.
     */
    private fun searchWithSearchBar() {
        searchEt.setOnKeyListener(
                View.OnKeyListener { v, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed()
                    } else if (keyCode != KeyEvent.KEYCODE_ENTER) {
                        return@OnKeyListener false
                    } else if (event.action == KeyEvent.ACTION_UP) {
                        fetchFilterFishesWithUnit()
                        hideKeyboard()
                    }
                    // Returning true marks the back and enter keys as handled, so the field does
                    // no further processing of them.
                    true
                }
        )
    }

    /**
     * The toolbar shows the up arrow, which onOptionsItemSelected maps to back, and hides the
     * title.
     */
    private fun customToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbarId)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * Each watcher looks only at its own field: typing into either price field shows the search
     * button, and emptying that field hides it. For example, with min "50" and max "7", deleting
     * the "7" hides the button even though min still holds 50.
     */
    private fun buttonVisibilityWithEditText() {
        minimumPriceEt.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                            charSequence: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                    ) {
                    }

                    override fun onTextChanged(
                            charSequence: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                    ) {
                        if (charSequence.length > 0) {
                            visibilityVisible(searchFishItemIvBtn)
                        } else {
                            visibilityGone(searchFishItemIvBtn)
                        }
                    }

                    override fun afterTextChanged(editable: Editable) {
                    }
                }
        )
        maximumPriceEt.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                            charSequence: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                    ) {
                    }

                    override fun onTextChanged(
                            charSequence: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                    ) {
                        if (charSequence.length > 0) {
                            visibilityVisible(searchFishItemIvBtn)
                        } else {
                            visibilityGone(searchFishItemIvBtn)
                        }
                    }

                    override fun afterTextChanged(editable: Editable) {
                    }
                }
        )
    }

    /**
     * Binds every lateinit view used elsewhere; any access before this call throws
     * UninitializedPropertyAccessException.
     */
    private fun initialization() {
        fishNameSpinner = findViewById(R.id.spinner_fishNameId)
        fisherManSpinner = findViewById(R.id.spinner_fisherManId)
        fishCategorySpinner = findViewById(R.id.spinner_fishCategoryId)
        fishSizeSpinner = findViewById(R.id.spinner_fishSizeId)
        divisionSpinner = findViewById(R.id.spinner_divisionId)
        districtSpinner = findViewById(R.id.spinner_districtId)
        upazilaSpinner = findViewById(R.id.spinner_upazilaId)
        unionSpinner = findViewById(R.id.spinner_unionId)
        searchEt = findViewById(R.id.et_searchId)
        minimumPriceEt = findViewById(R.id.et_minimumPriceId)
        maximumPriceEt = findViewById(R.id.et_maximumPriceId)
        searchFishItemIvBtn = findViewById(R.id.ivBtn_searchFishItemId)
        relativeLayout = findViewById(R.id.rv_layoutId)
        noFishListFoundLLayout = findViewById(R.id.lLayout_noFishListFoundId)
        noInternetConnectionLayout = findViewById(R.id.linear_noInternetConnectionLayoutId)

        recyclerView = findViewById(R.id.rv_showListItemId)
        // The grid has three columns.
        recyclerView.setLayoutManager(GridLayoutManager(this, 3))

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayoutId)
        // These colours are cycled by the refresh spinner animation.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorBlack,
                R.color.colorDeepBlue
        )
    }

    /**
     * Each filter fetch passes this activity to its callback. These requests are only sent from
     * fetchData, so they run again on every connection report.
     */
    private fun fetchFishNameFilter() {
        RetrofitClient.instance.getFishName.enqueue(FishNameFilterCallback(this))
    }

    private fun fetchSellerFilter() {
        RetrofitClient.instance.getSeller.enqueue(SellerFilterCallback(this))
    }

    private fun fetchFishCategoryFilter() {
        RetrofitClient.instance
                .getFishCategoryFilter
                .enqueue(FishCategoryFilterCallback(this))
    }

    private fun fetchFishSizeFilter() {
        RetrofitClient.instance
                .getFishSizeFilter
                .enqueue(FishSizeFilterCallback(this))
    }

    private fun fetchDivisionFilter() {
        RetrofitClient.instance
                .getDivision
                .enqueue(DivisionFilterCallback(this))
    }

    private fun fetchDistrictFilter() {
        RetrofitClient.instance
                .getDistrict
                .enqueue(DistrictFilterCallback(this))
    }

    private fun fetchUpazilaFilter() {
        RetrofitClient.instance
                .getUpazila
                .enqueue(UpazilaFilterCallback(this))
    }

    private fun fetchUnionFilter() {
        RetrofitClient.instance
                .getUnion
                .enqueue(UnionFilterCallback(this))
    }

    /**
     * Every touch anywhere on the screen first hides the keyboard, then continues through normal
     * dispatch. The return value is the default one, so touch handling is not changed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        hideKeyboard()
        return super.dispatchTouchEvent(ev)
    }

    /**
     * When nothing has focus there is no window token to use, so the keyboard is left as it is.
     */
    private fun hideKeyboard() {
        if (currentFocus != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.getWindowToken(), 0)
        }
    }

    /**
     * While no results adapter has been set, for example after the first load failed or never ran,
     * each resume registers one more receiver and sets this activity as listener again. Once a
     * grid has been shown, resuming registers nothing.
     */
    override fun onResume() {
        super.onResume()
        if (recyclerView.getAdapter() == null) {
            setConnectionReceiver()
        }
    }

    /**
     * Each call registers a new ConnectionReceiver instance, kept for onDestroy to unregister, and
     * gives AppController this activity as the connection listener.
     */
    private fun setConnectionReceiver() {
        if (baseContext != null) {
            baseContext.registerReceiver(
                    ConnectionReceiver().also { connectionReceivers.add(it) },
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
            //ConnectionReceiver reference assign........
            AppController.instance.setConnectionReceiver(this)
        }
    }

    /**
     * This is the only place fetchData is called in this class, so every report of a connection
     * reloads all filters, units and listings.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            visibilityGone(noInternetConnectionLayout)
            fetchData()
        } else {
            // When offline, results that are already on screen stay visible. The no-internet
            // layout appears only if no adapter was ever set. The snackbar is shown in both cases.
            visibilityGone(noFishListFoundLLayout)
            if (recyclerView.getAdapter() != null) {
                visibilityGone(noInternetConnectionLayout)
            } else {
                visibilityVisible(noInternetConnectionLayout)
            }
            Utility.snackBar(this, relativeLayout, getText(R.string.no_internet_connection_txt), Color.BLACK, Color.RED)
        }
    }

    /**
     * Any exception from the unregister call is printed and swallowed, so super.onPause always
     * runs.
     */
    protected override fun onPause() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ConnectionReceiver())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    /**
     * Receivers are unregistered from baseContext, the same context setConnectionReceiver
     * registered them on. Exceptions are printed and swallowed so super.onDestroy still runs.
     */
    protected override fun onDestroy() {
        try {
            connectionReceivers.forEach { baseContext.unregisterReceiver(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * The toolbar's up arrow, android.R.id.home, acts as the back key. Other items fall through to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.getItemId()
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
