/*
 * Shows one fish product and lets the signed-in seller post an offer for it with price, quantity,
 * unit, category, size, an optional photo and the device's current address. onCreate binds the
 * views and reads the stored phone number and the intent extras. It then starts asynchronous
 * Retrofit calls for users, units, categories and sizes, and requests location updates; each
 * callback fills activity fields that the post button reads later. The calls can finish in any
 * order, so postDataValidation checks the progress bar, the spinner positions and customerId
 * before it sends anything. A photo picked through the dialog is scaled to 300x300 and sent as
 * Base64 JPEG text, and location results keep overwriting address until onDestroy removes the
 * callback.
 */
package fisheries.android.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import fisheries.android.R
import fisheries.android.apiClass.DefaultResponse
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.Category
import fisheries.android.model.FishSize
import fisheries.android.model.FishUnit
import fisheries.android.model.User
import fisheries.android.other.Utility

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductDetailsActivity : AppCompatActivity() {

    private lateinit var progressbar: ProgressBar
    private lateinit var imageView: ImageView
    private lateinit var toolbarFishNameTitleTv: TextView
    /**
     * Filled from the launching intent by getIntentValue; setFishImage dereferences fishImage with
     * !!, so the activity needs the "fishImage" extra to start, and postData needs fishName and
     * fishId in the same way.
     */
    private var fishImage: String? = null
    private var fishName: String? = null
    private var fishId: String? = null
    private var userName: String? = null
    private var userPhoneNumber: String? = null
    private var profileImageFromApi: String? = null
    /**
     * Stays null until a location result geocodes to at least one address line; while it is null,
     * postDataValidation sends the fixed text "No location found" in its place.
     */
    private var address: String? = null
    /**
     * Overwritten by every location result and left at 0.0 until the first fix arrives.
     */
    private var longitude = 0.0
    private var latitude = 0.0
    /**
     * Holds the whole user list from the last getUserDetails response and is used only to look up
     * the row that matches userPhoneNumber.
     */
    private var userList = ArrayList<User>()

    // Post Details
    private var fishPrice: Int? = null
    /**
     * These two are parsed from the EditTexts at submit time, and the size strings are copied as
     * typed (one of them is blank because of the radio listener).
     */
    private var fishQuantity: Int? = null
    private var bigFishSize: String? = null
    private var smallFishSize: String? = null
    /**
     * Written by the spinner listeners through the name/id maps; the prompt row at position 0 is
     * not a map key, so selecting it sets the id to null.
     */
    internal var fishUnitId: Int? = null
    internal var categoryId: Int? = null
    internal var fishSizeId: Int? = null
    /**
     * Set only when a user's phone equals the stored phone number; while it is null, posting stops
     * with the login toast.
     */
    private var customerId: Int? = null

    // Spinner lists and name/id maps
    internal var fishUnitList = ArrayList<FishUnit>()
    /**
     * Entity lists as returned by the API, without the prompt row, so their indices are one less
     * than the matching spinner positions.
     */
    internal var categoryList = ArrayList<Category>()
    internal var fishSizeList = ArrayList<FishSize>()
    internal var fishUnitNameList = ArrayList<String>()
    /**
     * Maps each displayed name to its id; when two items share a name, the later one overwrites
     * the earlier here while the name list keeps both rows, so both rows resolve to the later id.
     */
    internal var fishUnitNameIdMap = HashMap<String, Int>()
    internal var categoryNameList = ArrayList<String>()
    internal var categoryNameIdMap = HashMap<String, Int>()
    internal var fishSizeNameList = ArrayList<String>()
    internal var fishSizeNameIdMap = HashMap<String, Int>()

    // Post from Layout
    private lateinit var userNameTv: TextView
    private lateinit var phoneNumberTv: TextView
    private lateinit var locationTv: TextView
    private lateinit var priceEt: EditText
    private lateinit var quantityEt: EditText
    private lateinit var bigFishSizeEt: EditText
    private lateinit var smallFishSizeEt: EditText
    private lateinit var fishUnitsSpinner: Spinner
    internal lateinit var fishCategoriesSpinner: Spinner
    internal lateinit var fishSizesSpinner: Spinner
    private lateinit var postCircleImageView: CircleImageView
    private lateinit var fabImageIconBtn: FloatingActionButton
    private lateinit var radioGroup: RadioGroup
    private lateinit var bigFishSizeRadioBtn: RadioButton
    private lateinit var smallFishSizeRadioBtn: RadioButton
    private lateinit var bigFishSizeLLayout: LinearLayout
    private lateinit var smallFishSizeLLayout: LinearLayout
    private lateinit var postDataBtn: Button
    /**
     * The chosen photo, already scaled to 300x300; null means the post goes out with an empty
     * image string.
     */
    private var bitmap: Bitmap? = null
    /**
     * A copy made only so the preview screen can receive it.
     */
    private var convertedBitmapImage: Bitmap? = null

    // Location
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var locationRequest : LocationRequest
    private lateinit var locationCallback: LocationCallback
    private lateinit var geocoder: Geocoder

    // Layout Dialog
    private lateinit var dialog: AlertDialog
    private lateinit var viewCurrentPhotoLayout: LinearLayout
    private lateinit var takeNewPhotoLayout: LinearLayout
    private lateinit var selectFromGalleryLayout: LinearLayout
    /**
     * Each code is used both for the permission request and for startActivityForResult, so the two
     * callbacks dispatch on the same value.
     */
    private var requestCodeForCamera = 1
    private var requestCodeForGallery = 2

    /**
     * initialization must run first because every later step touches the lateinit views;
     * getSharedPrefValue must come before setUserDetails and before the user lookup callback, and
     * getIntentValue must come before customToolbar and setFishImage, which read its fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)

        Utility.displayLocationSettingsRequest(this)
        initialization()
        setTextViewLeftIcon()
        getSharedPrefValue()
        getIntentValue()
        customToolbar()
        setFishImage()
        fetchUserDetails()
        setUserDetails()
        getDeviceLocation()
        fetchFishUnits()
        fetchCategories()
        fetchFishSizes()
        checkRadioGroupData()
        onClick()
    }

    /**
     * Shows the stored phone number, or a placeholder string when nothing was stored (the
     * preference default is "").
     */
    private fun setUserDetails() {
        if (userPhoneNumber.isNullOrEmpty()){
            phoneNumberTv.text = getText(R.string.phone_number_txt)
        } else {
            phoneNumberTv.text = userPhoneNumber
        }
    }

    private fun setFishImage() {
        loadImageWithPicasso(imageView, fishImage!!)
    }

    private fun getIntentValue() {
        fishImage = intent.getStringExtra("fishImage")
        fishName = intent.getStringExtra("fishName")
        fishId = intent.getStringExtra("fish_Id")
    }

    /**
     * Downloads every user and scans for the one whose phone equals the stored number; with
     * duplicate phones, the last match wins.
     */
    private fun fetchUserDetails() {
        RetrofitClient.instance.getUserDetails.enqueue(object : Callback<ArrayList<User>> {
            override fun onFailure(call: Call<ArrayList<User>>, t: Throwable) {

                // The progress bar is hidden on every outcome, and postDataValidation reads a
                // visible bar as meaning this request has not finished.
                Utility.visibilityGone(progressbar)
                Toast.makeText(this@ProductDetailsActivity, "" + t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<ArrayList<User>>, response: Response<ArrayList<User>>) {

                userList.clear()
                if (response.isSuccessful) {
                    if (response.body().isNullOrEmpty()) {

                        Utility.visibilityGone(progressbar)
                    } else {

                        Utility.visibilityGone(progressbar)
                        // Replaces the list object instead of filling the cleared one, so the
                        // clear() above only matters when the body is empty or the call fails.
                        userList = response.body()!!

                        for (user in userList) {
                            // Exact string comparison, so a number stored in a different format
                            // (spaces, a prefix) finds no user, leaving customerId null.
                            if (user.phone.equals(userPhoneNumber)){
                                userName = user.name
                                customerId = user.id
                            }
                        }
                        // Falls back to a placeholder name when no user matched.
                        if (userName.isNullOrEmpty()){
                            userNameTv.text = getText(R.string.user_name_txt)
                        }else {
                            userNameTv.text = userName
                        }
                    }
                } else {

                    Utility.visibilityGone(progressbar)
                    Toast.makeText(this@ProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Keeps exactly one size input visible and clears the hidden one, so at most one of
     * bigFishSize and smallFishSize carries text when submitted; both are still sent, the hidden
     * one as "".
     */
    private fun checkRadioGroupData() {

        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {

                if(bigFishSizeRadioBtn.isChecked){

                    bigFishSizeRadioBtn.isChecked = true
                    Utility.visibilityGone(smallFishSizeLLayout)
                    Utility.visibilityVisible(bigFishSizeLLayout)
                    smallFishSizeEt.setText("")
                }else if (smallFishSizeRadioBtn.isChecked){

                    smallFishSizeRadioBtn.isChecked = true
                    Utility.visibilityGone(bigFishSizeLLayout)
                    Utility.visibilityVisible(smallFishSizeLLayout)
                    bigFishSizeEt.setText("")
                }else{
                    bigFishSizeRadioBtn.isChecked = false
                    smallFishSizeRadioBtn.isChecked = false
                }
            }
        })
    }

    /**
     * Adds a left-hand icon to each of the three info rows.
     */
    private fun setTextViewLeftIcon() {
        userNameTv.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(this, R.drawable.ic_person_black_24dp), null, null, null)

        phoneNumberTv.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(this, R.drawable.ic_phone_black_24dp), null, null, null)

        locationTv.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(this, R.drawable.ic_location_on_black_24dp), null, null, null)
    }

    /**
     * Binds every widget from activity_product_details; any id missing from that layout fails here
     * with a null view.
     */
    private fun initialization() {
        progressbar = findViewById(R.id.progressbarId)
        imageView = findViewById(R.id.iv_fishImageId)
        toolbarFishNameTitleTv = findViewById(R.id.toolbarFishNameTitleTvId)

        userNameTv = findViewById(R.id.tv_userNameId)
        phoneNumberTv = findViewById(R.id.tv_phoneNumberId)
        locationTv = findViewById(R.id.tv_locationId)
        priceEt = findViewById(R.id.et_priceId)
        quantityEt = findViewById(R.id.et_quantityId)
        bigFishSizeEt = findViewById(R.id.et_bigFishSizeId)
        smallFishSizeEt = findViewById(R.id.et_smallFishSizeId)

        fishUnitsSpinner = findViewById(R.id.spinner_fishUnitsId)
        fishCategoriesSpinner = findViewById(R.id.spinner_fishCategoriesId)
        fishSizesSpinner = findViewById(R.id.spinner_fishSizesId)
        postCircleImageView = findViewById(R.id.iv_postFishImageId)
        fabImageIconBtn = findViewById(R.id.fab_postFishIvIconId)

        radioGroup = findViewById(R.id.radioGroupId)
        bigFishSizeRadioBtn = findViewById(R.id.radioBtn_bigFishSizeId)
        smallFishSizeRadioBtn = findViewById(R.id.radioBtn_smallFishSizeId)

        bigFishSizeLLayout = findViewById(R.id.linear_bigFishSizeLayoutId)
        smallFishSizeLLayout = findViewById(R.id.linear_smallFishSizeLayoutId)

        postDataBtn = findViewById(R.id.btn_postDataId)
    }

    /**
     * Fills the unit spinner: names go into the list and the map, and a prompt is inserted at
     * position 0. The listener is set before the adapter, so the spinner's initial selection of
     * the prompt reports a null fishUnitId.
     */
    private fun fetchFishUnits() {

        RetrofitClient.instance.getFishUnits.enqueue(object : Callback<ArrayList<FishUnit>> {
            override fun onFailure(call: Call<ArrayList<FishUnit>>, t: Throwable) {
                Toast.makeText(baseContext, t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<ArrayList<FishUnit>>, response: Response<ArrayList<FishUnit>>) {

                fishUnitNameList.clear()
                if (response.isSuccessful) {
                    // On an empty body the spinner gets no adapter and keeps no entries.
                    if (response.body().isNullOrEmpty()) {

                    } else {
                        fishUnitList = response.body()!!

                        for (fishUnit in fishUnitList) {
                            // The unit and id fields are force-unwrapped, so any item with a null
                            // field throws inside this callback.
                            fishUnitNameList.add(fishUnit.unit!!)
                            fishUnitNameIdMap[fishUnit.unit!!] = fishUnit.id!!
                        }

                        // Inserted after the loop so that it lands first: units ["kg","piece"]
                        // become ["Select unit","kg","piece"], and position 1 maps to the id of
                        // "kg".
                        fishUnitNameList.add(0, getString(R.string.select_unit_txt))
                        fishUnitsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(parent: AdapterView<*>) {

                            }

                            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

                                // Looks up the id by the shown text, not by position, which is why
                                // the name map and not the entity list decides the id.
                                val selectedUnit = parent.getItemAtPosition(position).toString()
                                fishUnitId = fishUnitNameIdMap[selectedUnit]
                            }
                        }

                        val fishUnitAdapter = ArrayAdapter(this@ProductDetailsActivity, R.layout.spinner_item, fishUnitNameList)
                        fishUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        fishUnitsSpinner.adapter = fishUnitAdapter
                    }
                } else {
                    Toast.makeText(this@ProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Same flow as fetchFishUnits, for categories; the unchecked cast assumes the body holds no
     * null elements, since item.category would throw on one.
     */
    private fun fetchCategories() {

        RetrofitClient.instance.getCategories.enqueue(object : Callback<ArrayList<Category?>?> {
            override fun onFailure(call: Call<ArrayList<Category?>?>, t: Throwable) {
                Toast.makeText(baseContext, t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<ArrayList<Category?>?>, response: Response<ArrayList<Category?>?>) {

                categoryNameList.clear()
                if (response.isSuccessful) {
                    if (response.body().isNullOrEmpty()) {

                    } else {
                        categoryList = response.body() as ArrayList<Category>

                        for (item in categoryList) {
                            categoryNameList.add(item.category!!)
                            categoryNameIdMap[item.category!!] = item.id!!
                        }

                        categoryNameList.add(0, getString(R.string.select_category_txt))
                        fishCategoriesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(parent: AdapterView<*>) {

                            }

                            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

                                val selectedCategory = parent.getItemAtPosition(position).toString()
                                categoryId = categoryNameIdMap[selectedCategory]
                            }
                        }

                        val categoryAdapter = ArrayAdapter(this@ProductDetailsActivity, R.layout.spinner_item, categoryNameList)
                        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        fishCategoriesSpinner.adapter = categoryAdapter
                    }
                } else {
                    Toast.makeText(this@ProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Same flow as fetchFishUnits, for sizes, including the prompt at position 0 and the
     * name-keyed id lookup.
     */
    private fun fetchFishSizes() {

        RetrofitClient.instance.getFishSizes.enqueue(object : Callback<ArrayList<FishSize?>?> {
            override fun onFailure(call: Call<ArrayList<FishSize?>?>, t: Throwable) {
                Toast.makeText(baseContext, t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<ArrayList<FishSize?>?>, response: Response<ArrayList<FishSize?>?>) {

                fishSizeNameList.clear()
                if (response.isSuccessful) {
                    if (response.body().isNullOrEmpty()) {

                    } else {
                        // Unchecked cast, as in fetchCategories; a null element would fail at
                        // item.size.
                        fishSizeList = response.body() as ArrayList<FishSize>

                        for (item in fishSizeList) {
                            fishSizeNameList.add(item.size!!)
                            fishSizeNameIdMap[item.size!!] = item.id!!
                        }

                        fishSizeNameList.add(0, getString(R.string.select_size_txt))
                        fishSizesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(parent: AdapterView<*>) {

                            }

                            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

                                val selectedFishSize = parent.getItemAtPosition(position).toString()
                                fishSizeId = fishSizeNameIdMap[selectedFishSize]
                            }
                        }

                        val fishSizeAdapter = ArrayAdapter(this@ProductDetailsActivity, R.layout.spinner_item, fishSizeNameList)
                        fishSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        fishSizesSpinner.adapter = fishSizeAdapter
                    }
                } else {
                    Toast.makeText(this@ProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Attaches the three click handlers after the views and data fields are set up.
     */
    private fun onClick() {
        imageViewClickListener()
        fabImageIconBtnClickListener()
        postDataBtnClickListener()
    }

    private fun postDataBtnClickListener() {
        postDataBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                postDataValidation()
            }
        })
    }

    private fun fabImageIconBtnClickListener() {
        fabImageIconBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                displayLayoutDialog(this@ProductDetailsActivity)
            }
        })
    }

    /**
     * Opens the remote product image full screen; the "productDetails" flag is sent on every route
     * into ProfileImageActivity from here.
     */
    private fun imageViewClickListener() {
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@ProductDetailsActivity, ProfileImageActivity::class.java)
                    .putExtra("productDetailsPageImage",fishImage)
                    .putExtra("productDetails",true))
            }
        })
    }

    /**
     * ArrayAdapter reports an item id equal to its position, so a selectedItemId of 0 means the
     * prompt row. The first test joins all five conditions with non-short-circuit and, so the
     * general toast appears only when every field is empty; otherwise the checks run in the order
     * price, unit, quantity, category, size, and only the first that fails is reported.
     */
    private fun postDataValidation() {

        if (priceEt.text.isNullOrEmpty()
            and quantityEt.text.isNullOrEmpty()
            and (fishUnitsSpinner.selectedItemId.toString().toInt() == 0)
            and (fishCategoriesSpinner.selectedItemId.toString().toInt() == 0)
            and (fishSizesSpinner.selectedItemId.toString().toInt() == 0)){

            Toast.makeText(baseContext, getString(R.string.fill_up_all_required_fields_toast_txt), Toast.LENGTH_LONG).show()
        }else{

            // Example: price "120", unit "kg", empty quantity → the quantity toast; nothing is
            // parsed or sent.
            if (priceEt.text.toString().trim().isEmpty()) {
                Toast.makeText(baseContext, getString(R.string.enter_fish_price_toast_txt), Toast.LENGTH_LONG).show()
            }else if (fishUnitsSpinner.selectedItemId.toString().toInt() == 0){
                Toast.makeText(baseContext, getString(R.string.select_fish_unit_toast_txt), Toast.LENGTH_LONG).show()
            }else if (quantityEt.text.toString().trim().isEmpty()){
                Toast.makeText(baseContext,getString(R.string.fish_total_quantity_toast_txt),Toast.LENGTH_LONG).show()
            }else if (fishCategoriesSpinner.selectedItemId.toString().toInt() == 0){
                Toast.makeText(baseContext, getString(R.string.select_fish_category_toast_txt), Toast.LENGTH_LONG).show()
            }else if (fishSizesSpinner.selectedItemId.toString().toInt() == 0){
                Toast.makeText(baseContext, getString(R.string.select_fish_size_toast_txt), Toast.LENGTH_LONG).show()
            }else {

                // Reached only when every spinner is past its prompt, so categoryId, fishSizeId
                // and fishUnitId already hold mapped ids for postData.
                fishPrice = priceEt.text.toString().toInt()
                fishQuantity = quantityEt.text.toString().toInt()
                bigFishSize = bigFishSizeEt.text.toString()
                smallFishSize = smallFishSizeEt.text.toString()

                // A visible progress bar means the user lookup has not returned, so customerId may
                // still be unset; posting is refused with a loading message.
                if (progressbar.visibility != View.VISIBLE){

                    // Four cases over photo and address: a missing photo is sent as "" and a
                    // missing address as "No location found". Example: photo taken but no geocode
                    // yet → Base64 of the photo with "No location found".
                    if (customerId == null){
                        Toast.makeText(this, getText(R.string.login_first_txt), Toast.LENGTH_LONG).show()
                    }else if (bitmap == null && address == null){
                        postData("","No location found")
                    }else if (bitmap!= null && address == null){
                        postData(bitmapToBase64String(bitmap!!),"No location found")
                    }else if (bitmap == null && address != null){
                        postData("",address!!)
                    } else {
                        postData(bitmapToBase64String(bitmap!!),address!!)
                    }
                }else{
                    Toast.makeText(this, getText(R.string.loading_data_text), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Disables the button for the whole request so repeated taps can't send duplicates; every
     * outcome except success re-enables it. The !! arguments depend on postDataValidation having
     * run first.
     */
    private fun postData(realFishImage: String,address: String) {

        postDataBtn.isEnabled = false
        // Both date arguments are the same current date formatted as yyyy-MM-dd.
        RetrofitClient.instance.fishDetailsPost(realFishImage,
                    fishName!!,address,
                    "Dhaka",
                    Utility.currentDate("yyyy-MM-dd"),
                    Utility.currentDate("yyyy-MM-dd"),
                    fishPrice!!,fishQuantity!!,bigFishSize!!,smallFishSize!!,fishId!!,
                    "Fresh fish",categoryId!!,fishSizeId!!,customerId!!,fishUnitId!!).enqueue(object : Callback<DefaultResponse> {

            override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
                postDataBtn.isEnabled = true
                Toast.makeText(this@ProductDetailsActivity, "" + t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<DefaultResponse>, response: Response<DefaultResponse>) {

                if (response.isSuccessful){
                    // Only status 200 counts as success; any other 2xx status takes the else
                    // branch and re-enables the button.
                    if (response.code() == 200){

                        // CLEAR_TASK with NEW_TASK makes SellerActivity the root of a fresh task,
                        // which removes this activity from the back stack.
                        startActivity(Intent(this@ProductDetailsActivity, SellerActivity::class.java)
                            .putExtra("productDetailsPost", true)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                        Toast.makeText(this@ProductDetailsActivity, "You have successfully posted your fish details!", Toast.LENGTH_LONG).show()
                        priceEt.setText("")
                        quantityEt.setText("")
                        fishUnitNameList.add(0,getString(R.string.select_unit_txt))
                        categoryNameList.add(0, getString(R.string.select_category_txt))
                        fishSizeNameList.add(0,getString(R.string.select_size_txt))
                    }else {
                        postDataBtn.isEnabled = true
                        Toast.makeText(this@ProductDetailsActivity, " " + response.message(), Toast.LENGTH_LONG).show()
                    }
                }else{
                    postDataBtn.isEnabled = true
                    Toast.makeText(this@ProductDetailsActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Creates the client, a balanced-power request and the geocoder, then requests continuous
     * updates. Without either location permission it returns before the request, so address stays
     * null and posts carry "No location found".
     */
    private fun getDeviceLocation() {
        //initialize fusedLocationProviderClient
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        //initialize location request
        locationRequest = LocationRequest()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

        //Initialize geocoder
        geocoder = Geocoder(this)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)

                // Assumes the result is non-null; each location in the batch overwrites the
                // previous coordinates and address in turn.
                for (location in locationResult!!.locations) {
                    
                    latitude = location.latitude
                    longitude = location.longitude

                    try {
                        // Asks for at most one address; an IOException from the geocoder is
                        // printed and the previous address stays.
                        val addresses: List<Address> = geocoder.getFromLocation(latitude, longitude, 1)
                        // No address may be known for this position
                        if (addresses.isNotEmpty()) {
                            // Only the first address line is kept and shown.
                            address = addresses[0].getAddressLine(0)

                            locationTv.text = address
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        //Permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) return

        // A null looper makes the callback run on the looper of the calling thread, here the main
        // thread, which is why it can update locationTv directly.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    /**
     * The client and callback are assigned before the permission check returns, so both are set
     * here even when updates were never requested.
     */
    override fun onDestroy() {
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }

    /**
     * Uses a custom title TextView showing the fish name instead of the action bar title, and
     * enables the up arrow handled in onOptionsItemSelected.
     */
    private fun customToolbar(){
        val toolbar: Toolbar = findViewById(R.id.toolbarId)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbarFishNameTitleTv.text = fishName
    }

    /**
     * Reads the phone number saved under "userInfo"; when it is absent the value is "", which
     * leads to the placeholder text and, most likely, no user match.
     */
    private fun getSharedPrefValue() {
        userPhoneNumber = Utility.customPrefs(this, "userInfo").getString("userPhoneNumber", "")
    }

    /**
     * Builds and shows a new chooser dialog each time; the option views are looked up only after
     * show(), because the dialog's content view is not set up before that.
     */
    private fun displayLayoutDialog(context: Context?): AlertDialog {

        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogLayout: View = inflater.inflate(R.layout.custom_dialog_design, null)
        builder.setView(dialogLayout)
        dialog = builder.create()
        dialog.show()

        alertDialogInitialization()
        layoutClickListener()
        return dialog
    }

    private fun layoutClickListener() {
        viewCurrentPhotoLayoutClickListener()
        takeNewPhotoLayoutClickListener()
        selectFromGalleryLayoutClickListener()
    }

    private fun selectFromGalleryLayoutClickListener() {
        selectFromGalleryLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                galleryPermission()
            }
        })
    }

    private fun takeNewPhotoLayoutClickListener() {
        takeNewPhotoLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                cameraPermission()
            }
        })
    }

    /**
     * Three cases: a locally picked photo is scaled and sent as a Parcelable extra; otherwise a
     * non-null profileImageFromApi is sent as a string; otherwise the preview opens with only the
     * flag. Each case closes the dialog.
     */
    private fun viewCurrentPhotoLayoutClickListener() {
        viewCurrentPhotoLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                if (bitmap != null && profileImageFromApi==null) {

                    // The bitmap is already 300x300, so this copy keeps the Parcelable extra
                    // small, since intent extras travel through a size-limited Binder transaction.
                    convertedBitmapImage = Bitmap.createScaledBitmap(bitmap!!, 300, 300, true)
                    startActivity(Intent(baseContext, ProfileImageActivity::class.java)
                        .putExtra("bitmapImage", convertedBitmapImage)
                        .putExtra("productDetails",true))
                    dialog.cancel()
                }else if(profileImageFromApi!=null) {

                    startActivity(Intent(baseContext, ProfileImageActivity::class.java)
                        .putExtra("postImage", profileImageFromApi)
                        .putExtra("productDetails",true))
                    dialog.cancel()
                }else{
                    startActivity(Intent(baseContext, ProfileImageActivity::class.java)
                        .putExtra("productDetails",true))
                    dialog.cancel()}
            }
        })
    }

    private fun alertDialogInitialization() {
        viewCurrentPhotoLayout = dialog.findViewById(R.id.linear_viewCurrentPhotoLayoutId)
        takeNewPhotoLayout = dialog.findViewById(R.id.linear_takeNewPhotoLayoutId)
        selectFromGalleryLayout = dialog.findViewById(R.id.linear_selectFromGalleryLayoutId)
    }

    /**
     * Below API 23, permissions are granted at install, so the picker opens directly. From API 23
     * on, only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested.
     */
    private fun galleryPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCodeForGallery)
            } else {
                galleryIntent()
            }
        } else {
            galleryIntent()
        }
    }

    private fun galleryIntent() {
        val photoPickerIntent = Intent()
        photoPickerIntent.type = "image/*"
        photoPickerIntent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select image"), requestCodeForGallery)
    }

    /**
     * Opens the camera when CAMERA is not denied, otherwise asks for it; the grant resumes in
     * onRequestPermissionsResult.
     */
    private fun cameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED)
                and (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED)) {
                cameraIntent()
            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCodeForCamera)
            }
        } else {
            cameraIntent()
        }
    }

    /**
     * If no app can handle image capture, nothing happens and the dialog stays open.
     */
    private fun cameraIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(this.packageManager) != null) {
            startActivityForResult(takePictureIntent, requestCodeForCamera)
        }
    }

    /**
     * Only the first grant result is inspected: CAMERA for the camera request and
     * READ_EXTERNAL_STORAGE, the first permission asked, for the gallery request. On a grant, the
     * action the user chose runs again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == requestCodeForCamera) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraIntent()
            } else {

                Toast.makeText(this, getText(R.string.camera_permission_txt), Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == requestCodeForGallery) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                galleryIntent()
            } else {
                Toast.makeText(this, getText(R.string.camera_permission_txt), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Camera results carry a thumbnail bitmap in the "data" extra, while gallery results carry a
     * content URI that is decoded in full; both are scaled to 300x300 before being stored in
     * bitmap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == requestCodeForCamera && resultCode == RESULT_OK && data != null) {
            try {

                // The extras are force-unwrapped, so a camera app that returns no extras throws
                // here.
                bitmap = data.extras!!["data"] as Bitmap
                bitmap = Bitmap.createScaledBitmap(bitmap!!, 300, 300, true)
                postCircleImageView.setImageBitmap(bitmap)
                dialog.cancel()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (requestCode == requestCodeForGallery && resultCode == RESULT_OK && data != null) {
            try {
                val targetUri = data.data
                bitmap = MediaStore.Images.Media.getBitmap(contentResolver, targetUri)
                bitmap = Bitmap.createScaledBitmap(bitmap!!, 300, 300, true)
                // The preview is set from the URI, so it shows the full-size image while the
                // posted bitmap is the 300x300 copy.
                postCircleImageView.setImageURI(targetUri)
                dialog.cancel()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Quality 100 JPEG; Base64.DEFAULT adds a line break every 76 output characters, so the server
     * receives wrapped Base64 text.
     */
    private fun bitmapToBase64String(bmp: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Skips both the memory cache and the HTTP cache, so the image is fetched again on every load,
     * with fish_icon shown until it arrives.
     */
    private fun loadImageWithPicasso(imageView: ImageView, imageUrl: String) {

        Picasso.get().load(imageUrl)
            .placeholder(R.drawable.fish_icon)
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .networkPolicy(NetworkPolicy.NO_CACHE)
            .into(imageView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            // The toolbar's up arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }
}
