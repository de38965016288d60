/*
 * Shows one seller's fish post, passed in through the launching intent, and lets the seller edit
 * its selling price and quantity, mark it sold or deleted, and save the change. onCreate runs a
 * fixed sequence: it looks up views, copies the saved phone number and the intent extras into
 * fields, enqueues four lookup requests, fills the static labels, then fetches bids and attaches
 * click listeners. The lookup callbacks compare the downloaded users, categories, sizes and units
 * against the ids held in fields, so those fields must be filled before any request is enqueued.
 * Saving parses the edit boxes, sends the update, and on success restarts SellerActivity in a
 * fresh task.
 */
package fisheries.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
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

class PostDetailsActivity : AppCompatActivity() {
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitleTv: TextView
    private lateinit var progressbar: ProgressBar
    private lateinit var fishPriceEt: EditText
    private lateinit var fishQuantityEt: EditText
    private lateinit var soldCkb: CheckBox
    private lateinit var deleteCkb: CheckBox
    private lateinit var saveBtn: Button
    private lateinit var fishImageView: ImageView
    private lateinit var fishCategoryNameTv: TextView
    private lateinit var fishSizeTv: TextView
    private lateinit var fishPriceTv: TextView
    private lateinit var fishQuantityTv: TextView
    private lateinit var fishUnitTv: TextView
    private lateinit var fisherNameTv: TextView
    private lateinit var fisherPhoneNumberTv: TextView
    private lateinit var fisherAddressTv: TextView
    private lateinit var fishSkuTv: TextView
    private lateinit var perPieceWeightLayout: LinearLayout
    private lateinit var piecePerKgLayout: LinearLayout
    private lateinit var perPieceWeightTv: TextView
    private lateinit var piecePerKgTv: TextView
    private lateinit var rvLinearLayout: LinearLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * Each lookup list is cleared and then replaced by the response body in its fetch callback, so
     * after a successful load it holds exactly what the server returned.
     */
    private var userList: ArrayList<User> = ArrayList()
    private var biddingList: ArrayList<Bidding> = ArrayList()
    /**
     * Only the bids whose product_sku equals fishSku are kept here; this is the list handed to
     * BiddingAdapter.
     */
    private var showBiddingList: ArrayList<Bidding> = ArrayList()
    private var fishUnitList: ArrayList<FishUnit> = ArrayList()
    private var categoryList = ArrayList<Category>()
    private var fishSizeList: ArrayList<FishSize> = ArrayList()

    /**
     * The fields from here down to soldStatus are copied from the intent or from preferences once,
     * in onCreate. Views and callbacks read them afterwards.
     */
    private var fishName: String? = null
    private var userPhoneNumber: String? = null
    private var fisherGpsLocation: String? = null
    private var fishSku: String? = null
    private var perPieceWeight: String? = null
    private var piecePerKg: String? = null
    private var fisherId: Int? = null
    private var fishCategoryId: Int? = null
    private var fishSizeId: Int? = null
    private var fishUnitId: Int? = null
    private var fisherName: String? = null
    private var fishImage: String? = null
    private var fishRealImage: String? = null
    private var fishPrice: Int? = null
    private var fishQuantity: Int? = null
    /**
     * A value of 0 here means no selling value has been set, and the display code then falls back
     * to fishPrice or fishQuantity.
     */
    private var sellingPrice: Int? = null
    private var sellingQuantity: Int? = null
    private var soldStatus: Boolean? = null
    /**
     * These four hold what the user entered at save time. They are separate from the intent values
     * above, which only prefill the form.
     */
    private var fishSellingPrice: Int? = null
    private var fishSellingQuantity: Int? = null
    private var fishSold: Boolean? = null
    private var fishDelete: Boolean? = null

    /**
     * Order matters: initialization must run before anything touches a view. getIntentValue must
     * run before customToolbar, the label setters and the fetches, because all of them read its
     * fields. getSharedPrefValue must run before setUserDetails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_details)

        initialization()
        getSharedPrefValue()
        getIntentValue()
        fetchUserDetails()
        fetchCategories()
        fetchFishSizes()
        fetchFishUnits()
        customToolbar()
        setFishDetailsValue()
        setUserDetails()
        setIntentValue()
        fetchBiddingDetails()
        onClick()
    }

    /**
     * The phone number comes from the logged-in user's preferences, while the address comes from
     * the intent. A null or empty value shows the placeholder string instead.
     */
    private fun setUserDetails() {
        if (userPhoneNumber.isNullOrEmpty()){
            this.fisherPhoneNumberTv.text = this.getText(R.string.phone_number_txt)
        }else{
            this.fisherPhoneNumberTv.text = this.userPhoneNumber
        }
        if (fisherGpsLocation.isNullOrEmpty()){
            this.fisherAddressTv.text = this.getText(R.string.fish_farmer_address_txt)
        }else{
            this.fisherAddressTv.text = this.fisherGpsLocation
        }
    }

    private fun onClick() {
        this.fishImageViewClickListener()
        this.saveBtnClickListener()
    }

    private fun saveBtnClickListener() {
        this.saveBtn.setOnClickListener {
            this.postDataValidation()
        }
    }

    /**
     * Opens ProfileImageActivity with the full image URL and a postDetails flag set to true.
     */
    private fun fishImageViewClickListener() {
        this.fishImageView.setOnClickListener {
            startActivity(
                Intent(this, ProfileImageActivity::class.java)
                    .putExtra("postDetailsPageImage", fishRealImage)
                    .putExtra("postDetails", true)
            )
        }
    }

    private fun postDataValidation() {
        // Each field must hold a whole number within Int range before sendPostDetails is reached;
        // otherwise its message shows. The parsed values are the ones sent, not the intent values.
        this.fishSellingPrice = this.fishPriceEt.text.toString().toIntOrNull()
            ?: return Toast.makeText(this, getString(R.string.enter_fish_price_toast_txt), Toast.LENGTH_LONG).show()
        this.fishSellingQuantity = this.fishQuantityEt.text.toString().toIntOrNull()
            ?: return Toast.makeText(this, getString(R.string.fish_total_quantity_toast_txt), Toast.LENGTH_LONG).show()
        // The checkboxes are read at click time. The sold box starts checked only when the
        // intent's soldStatus was true.
        this.fishSold = this.soldCkb.isChecked
        this.fishDelete = this.deleteCkb.isChecked
        // The two parsed numbers cannot be null here, because each parse above returns early when
        // it fails.
        this.sendPostDetails(
            this.fishSku!!,
            this.fishSellingPrice!!,
            this.fishSellingQuantity!!,
            this.fishSold!!,
            this.fishDelete!!
        )
    }

    /**
     * The built-in toolbar title is hidden, and the fish name goes into a custom TextView. The up
     * arrow enabled here is handled in onOptionsItemSelected.
     */
    private fun customToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        this.toolbarTitleTv.text = fishName
    }

    /**
     * Prefills the edit boxes. For example, fishPrice 500 with sellingPrice 0 shows "500", while
     * sellingPrice 450 shows "450". Quantity follows the same rule.
     */
    private fun setIntentValue() {
        if (sellingPrice == 0) fishPriceEt.setText(
            this.fishPrice.toString()
        )
        else fishPriceEt.setText(this.sellingPrice.toString())
        if (sellingQuantity == 0) fishQuantityEt.setText(
            this.fishQuantity.toString()
        )
        else fishQuantityEt.setText(this.sellingQuantity.toString())
        // Only a true status changes the box. Otherwise it keeps its layout default.
        if (this.soldStatus == true) this.soldCkb.isChecked = true
    }

    /**
     * A missing int extra reads as 0, which the display code treats as "not set" for prices and
     * quantities. A missing string extra reads as null.
     */
    private fun getIntentValue() {
        this.fishName = intent.getStringExtra("fishName")
        this.fishPrice = intent.getIntExtra("fishPrice", 0)
        this.sellingPrice = intent.getIntExtra("sellingPrice", 0)
        this.fishQuantity = intent.getIntExtra("fishQuantity", 0)
        this.sellingQuantity = intent.getIntExtra("sellingQuantity", 0)
        this.fishSku = intent.getStringExtra("fishSku")
        this.soldStatus = intent.getBooleanExtra("soldStatus", false)
        this.fishImage = intent.getStringExtra("fishImage")
        this.fishRealImage = intent.getStringExtra("fishRealImage")
        this.fisherGpsLocation = intent.getStringExtra("fisherGpsLocation")
        this.fishCategoryId = intent.getIntExtra("fishCategory", 0)
        this.fishSizeId = intent.getIntExtra("fishSize", 0)
        this.fishUnitId = intent.getIntExtra("fishUnit", 0)
        this.fisherId = intent.getIntExtra("fisherId", 0)
        this.perPieceWeight = intent.getStringExtra("perPieceWeight")
        this.piecePerKg = intent.getStringExtra("piecePerKg")
    }

    private fun initialization() {
        this.toolbar = findViewById(R.id.toolbarId)
        this.toolbarTitleTv = findViewById(R.id.toolbarFishNameTitleTvId)
        this.progressbar = findViewById(R.id.progressbarId)
        this.fishPriceEt = findViewById(R.id.et_fishPriceId)
        this.fishQuantityEt = findViewById(R.id.et_fishQuantityId)
        this.soldCkb = findViewById(R.id.ckb_soldId)
        this.deleteCkb = findViewById(R.id.ckb_deleteId)
        this.saveBtn = findViewById(R.id.btn_saveDataId)
        this.fishImageView = findViewById(R.id.iv_fishImageId)
        this.fishCategoryNameTv = findViewById(R.id.tv_fishCategoryNameId)
        this.fishSizeTv = findViewById(R.id.tv_fishSizeId)
        this.fishQuantityTv = findViewById(R.id.tv_fishQuantityId)
        this.fishUnitTv = findViewById(R.id.tv_fishUnitId)
        this.fisherNameTv = findViewById(R.id.tv_fisherNameId)
        this.fisherPhoneNumberTv = findViewById(R.id.tv_fisherPhoneNumberId)
        this.fisherAddressTv = findViewById(R.id.tv_fisherAddressId)
        this.fishSkuTv = findViewById(R.id.tv_fishSkuId)
        this.fishPriceTv = findViewById(R.id.tv_fishPriceId)
        this.perPieceWeightTv = findViewById(R.id.tv_perPieceWeightId)
        this.piecePerKgTv = findViewById(R.id.tv_piecePerKgId)
        this.perPieceWeightLayout = findViewById(R.id.linear_perPieceWeightLayoutId)
        this.piecePerKgLayout = findViewById(R.id.linear_piecePerKgLayoutId)
        this.rvLinearLayout = findViewById(R.id.rv_lLayoutId)
        this.recyclerView = findViewById(R.id.rv_showBiddingListItemId)
        // Bids are laid out in a two-column grid.
        this.recyclerView.layoutManager = GridLayoutManager(this, 2)
    }

    /**
     * The save button is disabled while the request is in flight, so repeated taps cannot send
     * duplicates. Every outcome except a 200 turns it back on, so the user can retry.
     */
    private fun sendPostDetails(
        fishSku: String,
        soldPrice: Int, soldQuantity: Int, fishSold: Boolean, fishDelete: Boolean
    ) {
        this.saveBtn.isEnabled = false
        RetrofitClient.instance
            .fishUpdatePostDetails(fishSku, soldPrice, soldQuantity, fishSold, fishDelete)
            .enqueue(object : Callback<DefaultResponse?> {
                override fun onResponse(
                    call: Call<DefaultResponse?>,
                    response: Response<DefaultResponse?>
                ) {
                    // Only 2xx codes, 404 and 406 reach the when. Any 2xx other than 200 falls to
                    // its else branch and shows the reason phrase, leaving the screen open.
                    if (response.isSuccessful || response.code() == 404 || response.code() == 406) {
                        when (response.code()) {
                            200 -> {
                                Toast.makeText(
                                    this@PostDetailsActivity,
                                    response.body()!!.message,
                                    Toast.LENGTH_LONG
                                ).show()
                                // The clear-task and new-task flags drop this screen and the rest
                                // of the current task before SellerActivity starts. The sold state
                                // is read from the checkbox, not from the intent.
                                startActivity(
                                    Intent(baseContext, SellerActivity::class.java)
                                        .putExtra("productDetailsPost", true)
                                        .putExtra("soldStatus", soldCkb.isChecked)
                                        .putExtra("fishSku", fishSku)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            }
                            404 -> {
                                saveBtn.isEnabled = true
                                Toast.makeText(
                                    this@PostDetailsActivity,
                                    "This post doesn't exist",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            406 -> {
                                saveBtn.isEnabled = true
                                Toast.makeText(
                                    this@PostDetailsActivity,
                                    "Invalid post", Toast.LENGTH_LONG
                                ).show()
                            }
                            else -> {
                                saveBtn.isEnabled = true
                                Toast.makeText(
                                    this@PostDetailsActivity,
                                    "" + response.message(),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } else {
                        // This covers the other HTTP codes outside 200–299. The toast shows the
                        // response's reason phrase.
                        saveBtn.isEnabled = true
                        Toast.makeText(
                            this@PostDetailsActivity,
                            "" + response.message(),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // This runs when no HTTP response was obtained, such as on a network error. The
                // button is turned back on and the throwable's message is shown.
                override fun onFailure(call: Call<DefaultResponse?>, t: Throwable) {
                    saveBtn.isEnabled = true
                    Toast.makeText(applicationContext, "" + t.message, Toast.LENGTH_LONG)
                        .show()
                }
            })
    }

    /**
     * The default is an empty string, which setUserDetails treats like a missing number and
     * answers with the placeholder.
     */
    private fun getSharedPrefValue() {
        userPhoneNumber =
            Utility.customPrefs(this, "userInfo").getString("userPhoneNumber", "")
    }

    /**
     * Each optional row (weight per piece, pieces per kg) is made visible only when its value is
     * non-empty. When the value is empty, the row's visibility is left as the layout sets it, and
     * only its placeholder text is filled.
     */
    private fun setFishDetailsValue() {
        loadImageWithPicasso(this.fishImageView, this.fishRealImage!!)
        if (this.fishSku.isNullOrEmpty()) {
            this.fishSkuTv.text = this.getText(R.string.fish_sku_txt)
        }else {
            this.fishSkuTv.text = fishSku
        }
        if (perPieceWeight.isNullOrEmpty()){
            this.perPieceWeightTv.text = this.getText(R.string.per_piece_weight_txt)
        }else{
            Utility.visibilityVisible(perPieceWeightLayout)
            this.perPieceWeightTv.text = perPieceWeight
        }
        if (piecePerKg.isNullOrEmpty()){
            this.piecePerKgTv.text = this.getText(R.string.piece_per_kg_txt)
        }else{
            Utility.visibilityVisible(piecePerKgLayout)
            this.piecePerKgTv.text = piecePerKg
        }
    }

    /**
     * Downloads the full user list and looks up the fisher by matching user.id against fisherId.
     * If several users match, the last one wins.
     */
    private fun fetchUserDetails() {
        RetrofitClient.instance.getUserDetails
            .enqueue(object : Callback<ArrayList<User>> {
                override fun onResponse(
                    call: Call<ArrayList<User>>,
                    response: Response<ArrayList<User>>
                ) {
                    // Clearing runs before the new body is assigned, so the old contents are
                    // dropped even when the request did not succeed.
                    userList.clear()
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            // The progress bar is hidden once a non-empty list arrives, an error
                            // status comes back, or the call fails.
                            Utility.visibilityGone(progressbar)
                            userList = response.body()!!
                            for (user in userList) {
                                if (user.id == fisherId)
                                    fisherName = user.name
                            }
                            // If no user matched fisherId, fisherName stays null and the
                            // placeholder name is shown.
                            if (fisherName.isNullOrEmpty()) {
                                fisherNameTv.text = getText(R.string.fish_farmer_name_txt)
                            }else{
                                fisherNameTv.text = fisherName
                            }
                        }
                    } else {
                        Utility.visibilityGone(progressbar)
                        Toast.makeText(
                            this@PostDetailsActivity,
                            "" + response.message(),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }

                override fun onFailure(
                    call: Call<ArrayList<User>>,
                    t: Throwable
                ) {
                    Utility.visibilityGone(progressbar)
                    Toast.makeText(this@PostDetailsActivity, "" + t.message, Toast.LENGTH_LONG)
                        .show()
                }
            })
    }

    /**
     * Finds the category whose id equals fishCategoryId and shows its name. If none matches, the
     * label keeps its layout text.
     */
    private fun fetchCategories() {
        RetrofitClient.instance.getCategories
            .enqueue(object : Callback<ArrayList<Category?>?> {
                override fun onResponse(
                    call: Call<ArrayList<Category?>?>,
                    response: Response<ArrayList<Category?>?>
                ) {
                    categoryList.clear()
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            // The body is cast to a list of non-null categories so that the loop
                            // can read id and category directly.
                            categoryList = response.body() as ArrayList<Category>
                            for (category in categoryList) {
                                if (category.id == fishCategoryId)
                                    fishCategoryNameTv.text = category.category!!
                            }
                        }
                    } else {
                        Toast.makeText(
                            this@PostDetailsActivity,
                            "" + response.message(),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }

                override fun onFailure(
                    call: Call<ArrayList<Category?>?>,
                    t: Throwable
                ) {
                    Toast.makeText(baseContext, t.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Works like fetchCategories, but matches fishSizeId against the downloaded sizes and writes
     * the size text.
     */
    private fun fetchFishSizes() {
        RetrofitClient.instance.getFishSizes
            .enqueue(object : Callback<ArrayList<FishSize?>?> {
                override fun onResponse(
                    call: Call<ArrayList<FishSize?>?>,
                    response: Response<ArrayList<FishSize?>?>
                ) {
                    fishSizeList.clear()
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            fishSizeList = response.body() as ArrayList<FishSize>
                            for (size in fishSizeList) {
                                if (size.id == fishSizeId)
                                    fishSizeTv.text = size.size!!
                            }
                        }
                    } else {
                        Toast.makeText(
                            this@PostDetailsActivity,
                            "" + response.message(),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<ArrayList<FishSize?>?>, t: Throwable) {
                    Toast.makeText(baseContext, t.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * The matching unit's label is used in three places: the quantity text, the price text and the
     * unit text. This is why price and quantity labels are filled here rather than in
     * setFishDetailsValue.
     */
    private fun fetchFishUnits() {
        RetrofitClient.instance.getFishUnits
            .enqueue(object : Callback<ArrayList<FishUnit>> {
                override fun onResponse(
                    call: Call<ArrayList<FishUnit>>,
                    response: Response<ArrayList<FishUnit>>
                ) {
                    fishUnitList.clear()
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            fishUnitList = response.body()!!
                            for (unit in fishUnitList) {
                                if (unit.id == fishUnitId) {
                                    // A zero listed quantity shows the placeholder whatever
                                    // sellingQuantity holds. Otherwise sellingQuantity wins when
                                    // non-zero. For example, fishQuantity 20 with sellingQuantity
                                    // 0 and unit "kg" gives "20 kg", and sellingQuantity 15 gives
                                    // "15 kg".
                                    if (fishQuantity != 0) {
                                        if (sellingQuantity != 0) {
                                            fishQuantityTv.text =
                                                "" + sellingQuantity + " " + unit.unit
                                        } else fishQuantityTv.text =
                                            "" + fishQuantity + " " + unit.unit
                                    } else {
                                        fishQuantityTv.text =
                                            getString(R.string.fish_quantity_txt)
                                    }
                                    // The same rule applies to price, prefixed by the currency
                                    // icon string. For example, fishPrice 300 with sellingPrice 0
                                    // gives the icon followed by "300/kg", and sellingPrice 280
                                    // gives the icon followed by "280/kg".
                                    if (fishPrice != 0) {
                                        if (sellingPrice != 0) fishPriceTv.text =
                                            getString(R.string.taka_icon_txt) + sellingPrice + "/" + unit.unit else fishPriceTv.text =
                                            getString(R.string.taka_icon_txt) + fishPrice + "/" + unit.unit
                                    } else {
                                        fishPriceTv.text =
                                            getString(R.string.fish_price_txt)
                                    }
                                    fishUnitTv.text = unit.unit.toString()
                                }
                            }
                        }
                    } else {
                        Toast.makeText(
                            this@PostDetailsActivity,
                            "" + response.message(),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<ArrayList<FishUnit>>, t: Throwable) {
                    Toast.makeText(baseContext, t.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Downloads every bid and keeps those for this post's SKU. It then reveals either the no-bids
     * layout or the grid, never both.
     */
    private fun fetchBiddingDetails() {
        RetrofitClient.instance.getBiddingDetails
            .enqueue(object : Callback<ArrayList<Bidding>> {
                override fun onResponse(
                    call: Call<ArrayList<Bidding>>,
                    response: Response<ArrayList<Bidding>>
                ) {
                    // The filtered list is cleared before refilling, so the adapter never receives
                    // stale matches.
                    showBiddingList.clear()
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            biddingList = response.body()!!
                            for (bidding in biddingList) {
                                if (bidding.product_sku == fishSku) showBiddingList.add(bidding)
                            }
                            // A successful response whose list is non-empty but holds no bid for
                            // this SKU reveals the no-bids message. A null or empty body reveals
                            // neither layout.
                            if (showBiddingList.size == 0) {
                                val layout =
                                    findViewById<LinearLayout>(R.id.layout_noBiddingListFoundId)
                                Utility.visibilityVisible(layout)
                            } else {
                                Utility.visibilityVisible(rvLinearLayout)
                                recyclerView.adapter = BiddingAdapter(
                                    this@PostDetailsActivity,
                                    showBiddingList
                                )
                            }
                        }
                    } else {
                        Toast.makeText(
                            this@PostDetailsActivity,
                            "" + response.message(),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<ArrayList<Bidding>>, t: Throwable) {
                    Toast.makeText(this@PostDetailsActivity, t.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * NO_CACHE on both policies makes Picasso skip its memory cache and the HTTP disk cache. A
     * replaced image at the same URL therefore shows its new content, with the fish icon displayed
     * until loading finishes.
     */
    private fun loadImageWithPicasso(imageView: ImageView, imageUrl: String) {
        Picasso.get()
            .load(imageUrl)
            .placeholder(R.drawable.fish_icon)
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .networkPolicy(NetworkPolicy.NO_CACHE)
            .into(imageView)
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and is treated like the back button. Any
     * other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else super.onOptionsItemSelected(item)
    }
}
