/*
 * Shows one fish product to a buyer, lets the buyer phone the seller and place a bid, and lists
 * the bids already placed on that product. onCreate binds the views, copies the product's fields
 * out of the launching Intent, and then starts five Retrofit requests for users, categories,
 * sizes, units and bids. The callbacks match those lists against the ids and the SKU from the
 * Intent to fill in the seller, category, size, quantity, price and bid list. Submitting a bid
 * validates the form, posts it with the phone number stored in shared preferences, and then
 * reloads the bid list. The Intent-derived fields are written once in getIntentValue and read
 * later by the click handlers and the asynchronous callbacks.
 */
package fisheries.android.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import fisheries.android.R
import fisheries.android.adapter.BiddingAdapter
import fisheries.android.apiClass.DefaultResponse
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.Bidding
import fisheries.android.model.Category
import fisheries.android.model.FishSize
import fisheries.android.model.FishUnit
import fisheries.android.model.User
import fisheries.android.other.Utility

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyerProductDetailsActivity : AppCompatActivity() {

    /**
     * The lateinit views are all assigned in initialization(), so that method has to run before
     * anything in onCreate touches a view.
     */
    private lateinit var progressbar: ProgressBar
    private lateinit var fishImageView: ImageView
    private lateinit var toolbarFishNameTitleTv: TextView
    private lateinit var fishCategoryNameTv: TextView
    private lateinit var perPieceWeightTv: TextView
    private lateinit var perPieceWeightLayout: LinearLayout
    private lateinit var piecePerKgTv: TextView
    private lateinit var piecePerKgLayout: LinearLayout
    private lateinit var fishSizeTv: TextView
    private lateinit var fishQuantityTv: TextView
    private lateinit var fisherNameTv: TextView
    private lateinit var fisherPhoneNumberTv: TextView
    private lateinit var fisherAddressTv: TextView
    private lateinit var fishSkuTv: TextView
    private lateinit var fishPriceTv: TextView
    private lateinit var priceEt: EditText
    private lateinit var quantityEt: EditText
    private lateinit var descriptionEt: EditText
    private lateinit var submitBtn: Button
    private lateinit var rvLinearLayout: LinearLayout
    private lateinit var noBiddingListFoundLLayout: LinearLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * Holds every bid the server returns. showBiddingList is the subset whose product_sku equals
     * fishSku, and it is the list handed to BiddingAdapter.
     */
    private var biddingList = ArrayList<Bidding>()
    private var showBiddingList = ArrayList<Bidding>()
    /**
     * The lookup lists below are each replaced by the latest response body and scanned once for
     * the id taken from the Intent.
     */
    private var userList = ArrayList<User>()
    private var fishUnitList = ArrayList<FishUnit>()
    private var categoryList = ArrayList<Category>()
    private var fishSizeList = ArrayList<FishSize>()

    private var fishImage: String? = null
    private var fishRealImage: String? = null
    private var fisherGpsLocation: String? = null
    private var fishName: String? = null
    private var perPieceWeight: String? = null
    private var piecePerKg: String? = null
    /**
     * Int extras are read with a default of 0, so after getIntentValue these are never null, and 0
     * means the extra was absent. String extras are null when absent.
     */
    private var fisherId: Int? = null
    private var fisherName: String? = null
    private var fisherPhoneNumber: String? = null
    private var fishSku: String? = null
    private var fishCategoryId: Int? = null
    private var fishSizeId: Int? = null
    private var fishUnitId: Int? = null
    private var fishQuantity: Int? = null
    private var sellingQuantity: Int? = null
    private var fishPrice: Int? = null
    private var sellingPrice: Int? = null
    private var customerId: Int? = null

    /**
     * The raw texts of the bid form, captured in biddingValidation and then sent untrimmed by
     * sendBiddingDetailsPost.
     */
    private var price: String? = null
    private var quantity: String? = null
    private var description: String? = null

    /**
     * The logged-in user's phone number, read from the "userInfo" preferences and sent with each
     * bid.
     */
    private var userPhoneNumber: String? = null
    /**
     * The same value is checked in onRequestPermissionsResult to recognise the answer to the
     * CALL_PHONE request.
     */
    private var requestCodeForCall = 1


    /**
     * The order of these calls matters. Views must be bound first. Preferences and Intent extras
     * must be read before the toolbar, the product views and the click handlers use them. The
     * fetches only enqueue work, and their callbacks run later and read the fields set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buyer_product_details)

        initialization()
        setPhoneNumberTvLeftIcon()
        getSharedPrefValue()
        getIntentValue()
        fetchUserDetails()
        fetchCategories()
        fetchFishSizes()
        fetchFishUnits()
        customToolbar()
        setFishDetailsValue()
        setFisherDetails()
        onClick()
        fetchBiddingDetails()
    }


    /**
     * AppCompatResources loads the drawable, and intrinsic bounds size it as designed; it is
     * placed in the left slot of the seller's phone number text.
     */
    private fun setPhoneNumberTvLeftIcon() {
        val img: Drawable? = AppCompatResources.getDrawable(this, R.drawable.ic_phone_forwarded_green_24dp)
        fisherPhoneNumberTv.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null)
    }

    /**
     * The seller's GPS location string from the Intent is shown as the address. When it is null or
     * empty, the placeholder string is shown instead.
     */
    private fun setFisherDetails() {
        if (fisherGpsLocation.isNullOrEmpty()) {
            fisherAddressTv.text = getText(R.string.fish_farmer_address_txt)
        } else {
            fisherAddressTv.text = fisherGpsLocation!!
        }
    }

    /**
     * The default of "" means a missing preference yields an empty string rather than null.
     */
    private fun getSharedPrefValue() {
        userPhoneNumber = Utility.customPrefs(this, "userInfo").getString("userPhoneNumber", "")
    }

    /**
     * Wires the three interactive views. It runs after getIntentValue, so the handlers read the
     * fields that method already filled in.
     */
    private fun onClick() {
        fishImageViewClickListener()
        submitBtnClickListener()
        fisherPhoneNumberTvClickListener()
    }

    private fun fisherPhoneNumberTvClickListener() {
        fisherPhoneNumberTv.setOnClickListener {
            phoneCallPermission()
        }
    }

    private fun submitBtnClickListener() {
        submitBtn.setOnClickListener {
            biddingValidation()
        }
    }

    /**
     * Passes the full image URL and a flag to ProfileImageActivity; the key names are what that
     * activity reads.
     */
    private fun fishImageViewClickListener() {
        fishImageView.setOnClickListener {
            val intent = Intent(this, ProfileImageActivity::class.java)
            intent.putExtra("customerDetailsPageImage", fishRealImage)
            intent.putExtra("customerProductDetails", true)
            startActivity(intent)
        }
    }

    /**
     * On API 23 and above, the runtime CALL_PHONE permission is checked first. If it is not yet
     * held, the dial waits for onRequestPermissionsResult. Below API 23 the dial starts at once.
     */
    private fun phoneCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CALL_PHONE
                ) != PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CALL_PHONE
                ) != PackageManager.PERMISSION_DENIED
            ) {
                phoneCallIntent()
            } else {
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), requestCodeForCall)
            }
        } else {
            phoneCallIntent()
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the seller's number filled in from fetchUserDetails; the
     * user still presses call.
     */
    private fun phoneCallIntent() {
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse("tel: $fisherPhoneNumber")
        startActivity(callIntent)
    }

    /**
     * Only answers carrying requestCodeForCall are handled. grantResults can be empty when the
     * request is interrupted, so it is checked before indexing; a denial only shows a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == requestCodeForCall) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                phoneCallIntent()
            } else {
                Toast.makeText(this, getText(R.string.camera_permission_txt), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Price and quantity must be non-blank after trimming, and description may be empty. The first
     * empty field stops validation with its own toast, so for example a blank price reports only
     * the price message, even if quantity is also blank.
     */
    private fun biddingValidation() {
        price = priceEt.text.toString()
        quantity = quantityEt.text.toString()
        description = descriptionEt.text.toString()
        if (priceEt.text.toString().trim().isEmpty()) {
            Toast.makeText(baseContext, getString(R.string.enter_fish_price_toast_txt), Toast.LENGTH_LONG).show()
        } else if (quantityEt.text.toString().trim().isEmpty()) {
            Toast.makeText(baseContext, getString(R.string.fish_total_quantity_toast_txt), Toast.LENGTH_LONG).show()
        } else {
            sendBiddingDetailsPost()
        }
    }

    /**
     * This must be called only after biddingValidation has set price, quantity and description,
     * and fishSku must have come from the Intent; otherwise the !! operators throw.
     */
    private fun sendBiddingDetailsPost() {
        // The button stays disabled while the request is in flight so a second tap cannot post the
        // same bid twice. It is re-enabled on every answer and on failure.
        submitBtn.isEnabled = false
        RetrofitClient.instance
            .biddingDetailsPost(userPhoneNumber!!, price!!, quantity!!, description!!, fishSku!!)
            .enqueue(object : Callback<DefaultResponse> {
                override fun onResponse(
                    call: Call<DefaultResponse>,
                    response: Response<DefaultResponse>
                ) {
                    // On 200, the form is cleared and the bid list is fetched again so the new bid
                    // appears. The empty-state view is hidden at once, before the reload finishes.
                    if (response.code() == 200) {
                        Toast.makeText(this@BuyerProductDetailsActivity, response.body()!!.message, Toast.LENGTH_LONG).show()
                        priceEt.setText("")
                        quantityEt.setText("")
                        descriptionEt.setText("")
                        submitBtn.isEnabled = true
                        fetchBiddingDetails()
                        Utility.visibilityGone(noBiddingListFoundLLayout)
                    } else if (response.code() == 406) {
                        submitBtn.isEnabled = true
                        Toast.makeText(this@BuyerProductDetailsActivity, "You are not logged in, please login first!", Toast.LENGTH_LONG).show()
                    } else {
                        submitBtn.isEnabled = true
                        Toast.makeText(this@BuyerProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
                    submitBtn.isEnabled = true
                    Toast.makeText(this@BuyerProductDetailsActivity, t.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * fishRealImage must be present in the Intent, or the !! throws before any detail is set. The
     * weight and per-kg rows are made visible only when a value exists; otherwise they keep their
     * layout visibility and show the placeholder text.
     */
    private fun setFishDetailsValue() {
        loadImageWithPicasso(fishImageView, fishRealImage!!)

        if (fishSku.isNullOrEmpty()) {
            fishSkuTv.text = getText(R.string.fish_sku_txt)
        } else {
            fishSkuTv.text = fishSku
        }


        if (perPieceWeight.isNullOrEmpty()) {
            perPieceWeightTv.text = getText(R.string.per_piece_weight_txt)
        } else {
            Utility.visibilityVisible(perPieceWeightLayout)
            perPieceWeightTv.text = perPieceWeight
        }

        if (piecePerKg.isNullOrEmpty()) {
            piecePerKgTv.text = getText(R.string.piece_per_kg_txt)
        } else {
            Utility.visibilityVisible(piecePerKgLayout)
            piecePerKgTv.text = piecePerKg
        }

    }

    /**
     * The action bar's own title is turned off so that the fish name appears in the custom
     * TextView. The up arrow enabled here is handled in onOptionsItemSelected.
     */
    private fun customToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbarId)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbarFishNameTitleTv.text = fishName
    }

    /**
     * Each key must match what the launching screen puts in the Intent. A wrong key silently
     * yields null, or 0 for ints, and the placeholder texts then appear.
     */
    private fun getIntentValue() {
        fishImage = intent.getStringExtra("fishImage")
        fishRealImage = intent.getStringExtra("fishRealImage")
        fisherGpsLocation = intent.getStringExtra("fisherGpsLocation")
        fishName = intent.getStringExtra("fishName")
        fishCategoryId = intent.getIntExtra("fishCategory",0)
        fishSizeId = intent.getIntExtra("fishSize", 0)
        fishUnitId = intent.getIntExtra("fishUnit",0)
        fisherId = intent.getIntExtra("fisherId", 0)
        fishSku = intent.getStringExtra("fishSku")
        fishQuantity = intent.getIntExtra("fishQuantity", 0)
        sellingQuantity = intent.getIntExtra("sellingQuantity", 0)
        fishPrice = intent.getIntExtra("fishPrice", 0)
        sellingPrice = intent.getIntExtra("sellingPrice", 0)
        customerId = intent.getIntExtra("customerId", 0)
        perPieceWeight = intent.getStringExtra("perPieceWeight")
        piecePerKg = intent.getStringExtra("piecePerKg")
    }

    /**
     * A two-column grid is set on the bid list here, once, before any adapter is attached in
     * fetchBiddingDetails.
     */
    private fun initialization() {
        progressbar = findViewById(R.id.progressbarId)
        noBiddingListFoundLLayout = findViewById(R.id.lLayout_noBiddingListFoundId)
        perPieceWeightLayout = findViewById(R.id.linear_perPieceWeightLayoutId)
        piecePerKgLayout = findViewById(R.id.linear_piecePerKgLayoutId)
        fishImageView = findViewById(R.id.iv_fishImageId)
        toolbarFishNameTitleTv = findViewById(R.id.toolbarFishNameTitleTvId)
        fishCategoryNameTv = findViewById(R.id.tv_fishCategoryNameId)
        fishSizeTv = findViewById(R.id.tv_fishSizeId)
        fishQuantityTv = findViewById(R.id.tv_fishQuantityId)
        perPieceWeightTv = findViewById(R.id.tv_perPieceWeightId)
        piecePerKgTv = findViewById(R.id.tv_piecePerKgId)
        fisherNameTv = findViewById(R.id.tv_fisherNameId)
        fisherPhoneNumberTv = findViewById(R.id.tv_fisherPhoneNumberId)
        fisherAddressTv = findViewById(R.id.tv_fisherAddressId)
        fishSkuTv = findViewById(R.id.tv_fishSkuId)
        fishPriceTv = findViewById(R.id.tv_fishPriceId)
        priceEt = findViewById(R.id.et_priceId)
        quantityEt = findViewById(R.id.et_quantityId)
        descriptionEt = findViewById(R.id.et_descriptionId)
        submitBtn = findViewById(R.id.btn_submitId)
        rvLinearLayout = findViewById(R.id.rv_lLayoutId)
        recyclerView = findViewById(R.id.rv_showBiddingListItemId)
        recyclerView.layoutManager =
            GridLayoutManager(this, 2)
    }

    /**
     * Fetches all users and finds the seller whose id equals customerId. The progress bar is
     * hidden on every outcome, including an empty list and failure.
     */
    private fun fetchUserDetails() {
        RetrofitClient.instance
            .getUserDetails
            .enqueue(object : Callback<ArrayList<User>> {
                override fun onResponse(
                    call: Call<ArrayList<User>>,
                    response: Response<ArrayList<User>>
                ) {
                    // Clearing first means the old list is dropped even when the new response is
                    // an error.
                    userList.clear()
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            Utility.visibilityGone(progressbar)
                            userList = response.body()!!
                            // The seller of this product is looked up by its customer id
                            for (userListItem in userList) {
                                if (userListItem.id == customerId) {
                                    fisherName = userListItem.name
                                    fisherPhoneNumber = userListItem.phone
                                }
                            }

                            if (fisherName.isNullOrEmpty()) {
                                fisherNameTv.text = getText(R.string.fish_farmer_name_txt)
                            } else {
                                fisherNameTv.text = fisherName
                            }

                            if (fisherPhoneNumber.isNullOrEmpty()) {
                                fisherPhoneNumberTv.text = getText(R.string.phone_number_txt)
                            } else {
                                fisherPhoneNumberTv.text = fisherPhoneNumber
                            }
                        } else {
                            Utility.visibilityGone(progressbar)
                        }
                    } else {
                        Utility.visibilityGone(progressbar)
                        Toast.makeText(this@BuyerProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<ArrayList<User>>, t: Throwable) {
                    Utility.visibilityGone(progressbar)
                    Toast.makeText(this@BuyerProductDetailsActivity, "" + t.message, Toast.LENGTH_LONG).show()
                }
            })
    }


    /**
     * Resolves fishCategoryId to a category name. If no item matches, or the body is empty, the
     * category text is left unchanged.
     */
    private fun fetchCategories() {
        RetrofitClient.instance
            .getCategories
            .enqueue(object : Callback<ArrayList<Category?>?> {
                override fun onResponse(
                    call: Call<ArrayList<Category?>?>,
                    response: Response<ArrayList<Category?>?>
                ) {
                    categoryList.clear()
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            // The body is cast from a list of nullable items. A null element would
                            // throw when its id is read in the loop below, and a matched item with
                            // a null category name throws at the !!.
                            categoryList =  response.body() as ArrayList<Category>
                            for (categoryItem in categoryList) {
                                if (categoryItem.id == fishCategoryId) {
                                    fishCategoryNameTv.text = categoryItem.category!!
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this@BuyerProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<ArrayList<Category?>?>, t: Throwable) {
                    Toast.makeText(baseContext, t.message, Toast.LENGTH_LONG).show()
                }
            })
    }


    /**
     * Resolves fishSizeId to a size label in the same way: no match leaves the text unchanged, and
     * a matched null size throws at the !!.
     */
    private fun fetchFishSizes() {
        RetrofitClient.instance
            .getFishSizes
            .enqueue(object : Callback<ArrayList<FishSize?>?> {
                override fun onResponse(
                    call: Call<ArrayList<FishSize?>?>,
                    response: Response<ArrayList<FishSize?>?>
                ) {
                    fishSizeList.clear()
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            fishSizeList = response.body() as ArrayList<FishSize>
                            for (fishSizeListItem in fishSizeList) {
                                if (fishSizeListItem.id == fishSizeId) {
                                    fishSizeTv.text = fishSizeListItem.size!!
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this@BuyerProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<ArrayList<FishSize?>?>, t: Throwable) {
                    Toast.makeText(baseContext, t.message, Toast.LENGTH_LONG).show()
                }
            })
    }


    /**
     * Quantity and price are written only inside the unit match, because both strings need the
     * unit name. If no unit matches fishUnitId, neither view is set.
     */
    private fun fetchFishUnits() {
        RetrofitClient.instance
            .getFishUnits
            .enqueue(object : Callback<ArrayList<FishUnit>> {
                override fun onResponse(
                    call: Call<ArrayList<FishUnit>>,
                    response: Response<ArrayList<FishUnit>>
                ) {
                    fishUnitList.clear()
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            fishUnitList = response.body()!!
                            for (fishUnitListItem in fishUnitList) {
                                if (fishUnitListItem.id == fishUnitId) {

                                    // A non-zero selling value takes precedence over the listed value
                                    if (fishQuantity == null || fishQuantity != 0) {
                                        if (sellingQuantity == null || sellingQuantity != 0) {
                                            fishQuantityTv.text = "$sellingQuantity ${fishUnitListItem.unit}"
                                        } else {
                                            fishQuantityTv.text = "$fishQuantity ${fishUnitListItem.unit}"
                                        }
                                    } else {
                                        fishQuantityTv.text = getString(R.string.fish_quantity_txt)
                                    }


                                    // Price follows the same rule, prefixed with the taka sign and
                                    // suffixed by the unit. For example, fishPrice 300,
                                    // sellingPrice 250 and unit "kg" gives the sign followed by
                                    // "250/kg".
                                    if (fishPrice == null || fishPrice != 0) {
                                        if (sellingPrice == null || sellingPrice != 0) {
                                            fishPriceTv.text = "${getString(R.string.taka_icon_txt)}$sellingPrice/${fishUnitListItem.unit}"
                                        } else {
                                            fishPriceTv.text = "${getString(R.string.taka_icon_txt)}$fishPrice/${fishUnitListItem.unit}"
                                        }
                                    } else {
                                        fishPriceTv.text = getText(R.string.fish_price_txt)
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this@BuyerProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<ArrayList<FishUnit>>, t: Throwable) {
                    Toast.makeText(baseContext, t.message, Toast.LENGTH_LONG).show()
                }
            })
    }


    /**
     * Runs from onCreate and again after each successful bid post. Clearing showBiddingList first
     * keeps a reload from adding the same bids twice, and a new adapter is built over the
     * refreshed list each time.
     */
    private fun fetchBiddingDetails() {
        RetrofitClient.instance
            .getBiddingDetails
            .enqueue(object : Callback<ArrayList<Bidding>> {
                override fun onResponse(
                    call: Call<ArrayList<Bidding>>,
                    response: Response<ArrayList<Bidding>>
                ) {
                    showBiddingList.clear()
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            biddingList = response.body()!!
                            // Only the bids placed on this product are shown
                            for (biddingListItem in biddingList) {
                                // Bids are matched by SKU alone. If fishSku is null, only bids
                                // with a null product_sku would match.
                                if (biddingListItem.product_sku == fishSku) {
                                    showBiddingList.add(biddingListItem)
                                }
                            }
                            // The empty-state view is shown when no bid matches this SKU, and
                            // below when the server returns no bids at all.
                            if (showBiddingList.size == 0) {
                                Utility.visibilityVisible(noBiddingListFoundLLayout)
                            } else {
                                Utility.visibilityVisible(rvLinearLayout)
                                recyclerView.adapter =
                                    BiddingAdapter(this@BuyerProductDetailsActivity, showBiddingList)
                            }
                        } else {
                            Utility.visibilityVisible(noBiddingListFoundLLayout)
                        }
                    } else {
                        Toast.makeText(this@BuyerProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<ArrayList<Bidding>>, t: Throwable) {
                    Toast.makeText(this@BuyerProductDetailsActivity, t.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * MemoryPolicy.NO_CACHE skips Picasso's memory cache, and NetworkPolicy.NO_CACHE skips its
     * disk cache, so each load goes to the network. The fish icon shows until the image arrives.
     */
    private fun loadImageWithPicasso(imageView: ImageView, imageUrl: String) {
        Picasso.get().load(imageUrl)
            .placeholder(R.drawable.fish_icon)
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .networkPolicy(NetworkPolicy.NO_CACHE)
            .into(imageView)
    }

    /**
     * The home item is the up arrow enabled in customToolbar. It behaves like the back button, and
     * every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
