/*
 * Shows and edits the signed-in fisherman's profile. It reads the stored phone number, fetches
 * user, photo and PO lists from the server, and picks the rows whose phone matches to fill the
 * name, email, PO name and round photo. It turns device location updates into an address line.
 * fetchData runs only from onNetworkConnectionChanged when a connection is reported, and
 * swipe-to-refresh reloads the details and the image. A bottom sheet lets the user pick a new
 * photo by camera or gallery; on save the picked bitmap is sent as Base64 with the phone number,
 * and the profile is then reloaded. The fields userPhoneNumber, profileImageFromApi and bitmap are
 * shared across these paths and decide what each step matches or shows.
 */
package fisheries.android.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import fisheries.android.R
import fisheries.android.activity.BuyerActivity
import fisheries.android.activity.ProfileImageActivity
import fisheries.android.apiClass.DefaultResponse
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.Po
import fisheries.android.model.User
import fisheries.android.model.UserImage
import fisheries.android.other.AppController
import fisheries.android.other.ConnectionReceiver
import fisheries.android.other.Utility

import java.io.ByteArrayOutputStream
import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ConnectionReceiverListener so that setConnectionReceiver can hand this fragment to
 * AppController, which then calls onNetworkConnectionChanged.
 */
class ProfileFragment : Fragment(), ConnectionReceiver.ConnectionReceiverListener {

    private lateinit var logoutLayout: LinearLayout
    private lateinit var nameTv: TextView
    private lateinit var userNameTv: TextView
    private lateinit var userPhoneNumberTv: TextView
    private lateinit var profileEmailTv: TextView
    private lateinit var profileAddressTv: TextView
    private lateinit var profilePoNameTv: TextView
    private lateinit var dialog: AlertDialog
    private lateinit var circleImageView: CircleImageView
    private lateinit var viewCurrentPhotoLayout: LinearLayout
    private lateinit var takeNewPhotoLayout: LinearLayout
    private lateinit var selectFromGalleryLayout: LinearLayout
    private lateinit var bottomSheetDialog: BottomSheetDialog
    private lateinit var bottomSheetParentView: View
    private lateinit var bottomSheetCircleIv: CircleImageView
    private lateinit var bottomSheetImageIconBtn: FloatingActionButton
    private lateinit var bottomSheetProfileNameEt: EditText
    private lateinit var bottomSheetProfileAddressEt: EditText
    private lateinit var saveBtn: Button
    private lateinit var yesBtn: Button
    private lateinit var noBtn: Button
    /**
     * These three lists are replaced wholesale by each successful response body. They are cleared
     * first, so a failed or empty answer leaves them empty.
     */
    private var userList = ArrayList<User>()
    private var userImageList = ArrayList<UserImage>()
    private var poList = ArrayList<Po>()
    /**
     * These values are copied from the matching server rows and are never reset. A reload that
     * finds no matching row keeps the values from the previous load.
     */
    private var userName: String? = null
    private var userEmail: String? = null
    private var userPhoneNumber: String? = null
    /**
     * This is the photo URL from the last image row whose phone matched. When it is non-null, it
     * takes precedence over a locally picked bitmap when the photo is viewed.
     */
    private var profileImageFromApi: String? = null
    private var poName: String? = null
    private var poId: Int? = null
    private lateinit var floatingActionButton: FloatingActionButton
    private lateinit var progressBar: ProgressBar
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * The photo picked by camera or gallery, already scaled to 500x500 in onActivityResult. A
     * non-null value is what lets the bottom sheet's save button upload anything.
     */
    private var bitmap: Bitmap? = null
    /**
     * A 300x300 copy of bitmap, made only to be sent to ProfileImageActivity as an Intent extra.
     */
    private var convertedBitmapImage: Bitmap? = null
    /**
     * Each request code serves twice: for the permission request and for the activity result.
     * onRequestPermissionsResult and onActivityResult branch on the same values.
     */
    private val requestCodeForCamera = 1
    private val requestCodeForGallery = 2
    /**
     * These hold the latest location and its geocoded address. Each location delivered to the
     * callback overwrites them.
     */
    private var address: String? = null
    private var latitude = 0.0
    private var longitude = 0.0
    private lateinit var locationRequest: LocationRequest
    /**
     * Stays null until getDeviceLocation runs, which is why onDestroyView calls it through a safe
     * call.
     */
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    private var geocoder: Geocoder? = null
    private lateinit var locationCallback: LocationCallback
    private lateinit var relativeLayout: RelativeLayout
    /**
     * A single receiver instance, so the object registered in setConnectionReceiver is the same
     * one onDestroyView unregisters.
     */
    private val connectionReceiver = ConnectionReceiver()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * initialization must run before any step that writes views, and getSharedPrefValue must run
     * before showPhoneNumber, which reads userPhoneNumber.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setConnectionReceiver()
        displayLocationSettings()
        initialization(view)
        getSharedPrefValue()
        showPhoneNumber()
        // Must follow initialization, because the location callback writes into profileAddressTv.
        getDeviceLocation()
        onClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration made from onViewCreated, so every newly created view
        // registers the receiver exactly once.
        requireActivity().unregisterReceiver(connectionReceiver)
        // Stops the location callback, so it no longer writes the address into views of a
        // destroyed layout.
        fusedLocationProviderClient?.removeLocationUpdates(locationCallback)
    }

    private fun displayLocationSettings() {
        if (activity != null) {
            Utility.displayLocationSettingsRequest(requireActivity())
        }
    }

    /**
     * Starts the details request and the image request back to back. Both are in flight together,
     * and their responses can arrive in either order.
     */
    private fun fetchData() {
        getUserDetails()
        getUserImage()
    }

    private fun showPhoneNumber() {
        // getSharedPrefValue falls back to an empty string when the key is absent, so both a
        // missing and an empty number show the placeholder text.
        if (userPhoneNumber.isNullOrEmpty()) {
            if (activity != null) {
                userPhoneNumberTv.text = requireActivity().getText(R.string.phone_number_txt)
            }
        } else {
            userPhoneNumberTv.text = userPhoneNumber
        }
    }

    private fun getUserImage() {

        // Replaces the listener set by getUserDetails, because a SwipeRefreshLayout holds only
        // one, so it reloads both. See the note there.
        swipeRefreshLayout.setOnRefreshListener { fetchUserDetails(); fetchUserImage() }
        fetchUserImage()
    }

    /**
     * Every row whose phone equals userPhoneNumber overwrites profileImageFromApi, even with null.
     * The image view is loaded only for non-null URLs. For example, rows (X, p1) then (X, null)
     * load p1 into the view but leave profileImageFromApi null.
     */
    private fun fetchUserImage() {
        swipeRefreshLayout.isRefreshing = true
        RetrofitClient.instance.getFisherManDetailsWithImage
            .enqueue(object : Callback<ArrayList<UserImage>> {

                override fun onResponse(
                    call: Call<ArrayList<UserImage>>,
                    response: Response<ArrayList<UserImage>>
                ) {
                    userImageList.clear()
                    // The refresh spinner is shared with fetchUserDetails, so whichever response
                    // arrives first turns it off, even while the other request is still running.
                    swipeRefreshLayout.isRefreshing = false
                    if (response.isSuccessful) {
                        // A null or empty body changes nothing, so the view keeps whatever image
                        // it already shows.
                        if (response.body().isNullOrEmpty().not()) {
                            userImageList = response.body()!!
                            for (data in userImageList) {
                                if (data.phone == userPhoneNumber){
                                    profileImageFromApi = data.customer_photo
                                    if (profileImageFromApi != null) {
                                        loadImageWithPicasso(
                                            circleImageView,
                                            profileImageFromApi.toString()
                                        )
                                    }

                                }
                            }

                        }
                    } else {
                        if (activity != null) {
                            Toast.makeText(activity, "${response.message()}", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }

                override fun onFailure(call: Call<ArrayList<UserImage>>, t: Throwable) {
                    swipeRefreshLayout.isRefreshing = false
                    if (activity != null) {
                        Toast.makeText(activity, "${t.message}", Toast.LENGTH_LONG).show()
                    }
                }
            })
    }

    private fun getUserDetails() {

        // setOnRefreshListener keeps a single listener, so whichever of this method and
        // getUserImage ran last sets it. Both set one that reloads the details and the image.
        swipeRefreshLayout.setOnRefreshListener { fetchUserDetails(); fetchUserImage() }
        fetchUserDetails()
    }

    /**
     * Looks up the name of the PO whose id equals poId. The label is rewritten on every row, so
     * its final text reflects poName after the last row. For example, with poId 3 and row ids 1,
     * 3, 5: the label shows the placeholder after row 1, shows the name from row 3 onward, and
     * keeps it after row 5, because poName is no longer empty.
     */
    private fun fetchPoList(poId: Int) {
        swipeRefreshLayout.isRefreshing = true
        RetrofitClient.instance.getPoList
            .enqueue(object : Callback<ArrayList<Po>> {

                override fun onResponse(
                    call: Call<ArrayList<Po>>,
                    response: Response<ArrayList<Po>>
                ) {
                    poList.clear()
                    swipeRefreshLayout.isRefreshing = false
                    if (response.isSuccessful) {
                        if (response.body().isNullOrEmpty().not()) {
                            // Hiding the progress bar here ends the chain that fetchUserDetails
                            // started.
                            Utility.visibilityGone(progressBar)
                            poList = response.body()!!
                            for (data in poList) {

                                if (data.id != null) {
                                    if (data.id == poId) {
                                        poName = data.name
                                    }
                                }
                                // poName is never cleared before the loop, so a name found on an
                                // earlier load still counts when no row matches this time.
                                if (poName.isNullOrEmpty()) {
                                    if (activity != null) {
                                        profilePoNameTv.text =
                                            requireActivity().getText(R.string.no_po_name_txt)
                                    }
                                } else {
                                    profilePoNameTv.text = poName
                                }
                            }
                        } else {
                            Utility.visibilityGone(progressBar)
                        }
                    } else {
                        Utility.visibilityGone(progressBar)
                        if (activity != null) {
                            Toast.makeText(activity, "${response.message()}", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }

                override fun onFailure(call: Call<ArrayList<Po>>, t: Throwable) {
                    swipeRefreshLayout.isRefreshing = false
                    Utility.visibilityGone(progressBar)
                    if (activity != null) {
                        Toast.makeText(activity, "${t.message}", Toast.LENGTH_LONG).show()
                    }
                }
            })
    }

    /**
     * Starts a chain: the user lookup by phone yields poId, which then drives fetchPoList. The
     * progress bar shown here is hidden by fetchPoList, by the no-poId branch, by an empty answer,
     * or by a failed request.
     */
    private fun fetchUserDetails() {
        Utility.visibilityVisible(progressBar)
        swipeRefreshLayout.isRefreshing = true
        RetrofitClient.instance.getUserDetails
            .enqueue(object : Callback<ArrayList<User>> {

                override fun onResponse(
                    call: Call<ArrayList<User>>,
                    response: Response<ArrayList<User>>
                ) {
                    userList.clear()
                    swipeRefreshLayout.isRefreshing = false
                    if (response.isSuccessful) {
                        if (response.body().isNullOrEmpty().not()) {
                            userList = response.body()!!
                            // When several users share the phone number, the last matching row
                            // wins, because each match overwrites all three fields.
                            for (user in userList) {
                                if (user.phone == userPhoneNumber) {
                                    userName = user.name
                                    userEmail = user.email
                                    poId = user.poId
                                }
                            }
                            if (userName.isNullOrEmpty()) {
                                if (activity != null) {
                                    userNameTv.text = requireActivity().getText(R.string.no_user_name_txt)
                                    nameTv.text = requireActivity().getText(R.string.no_name_txt)
                                }
                            } else {
                                userNameTv.text = userName
                                nameTv.text = userName
                            }
                            if (userEmail.isNullOrEmpty()) {
                                if (activity != null) {
                                    profileEmailTv.text =
                                        requireActivity().getText(R.string.no_email_address_txt)
                                }
                            } else {
                                profileEmailTv.text = userEmail
                            }

                            //fetchPoList
                            if (poId != null) {
                                // poId is a mutable property, so Kotlin cannot smart-cast it after
                                // the null check, and the !! is needed to pass it as an Int.
                                fetchPoList(poId!!)
                            } else {
                                Utility.visibilityGone(progressBar)
                                if (activity != null) {
                                    profilePoNameTv.text =
                                        requireActivity().getText(R.string.no_po_name_txt)
                                }
                            }
                        } else {
                            Utility.visibilityGone(progressBar)
                        }
                    } else {
                        Utility.visibilityGone(progressBar)
                        if (activity != null) {
                            Toast.makeText(activity, "${response.message()}", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }

                override fun onFailure(call: Call<ArrayList<User>>, t: Throwable) {
                    swipeRefreshLayout.isRefreshing = false
                    Utility.visibilityGone(progressBar)
                    if (activity != null) {
                        Toast.makeText(activity, "${t.message}", Toast.LENGTH_LONG).show()
                    }
                }
            })
    }

    /**
     * Looks up every view that later steps write, and sets the three colors the refresh spinner
     * cycles through.
     */
    private fun initialization(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.swpRf_layoutId)
        progressBar = view.findViewById(R.id.progressBarId)
        swipeRefreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorBlack,
            R.color.colorDeepBlue
        )
        circleImageView = view.findViewById(R.id.crl_imageViewId)
        floatingActionButton = view.findViewById(R.id.fab_btnId)
        logoutLayout = view.findViewById(R.id.linear_logOutLayoutId)
        userNameTv = view.findViewById(R.id.tv_profileNameId)
        nameTv = view.findViewById(R.id.tv_nameId)
        userPhoneNumberTv = view.findViewById(R.id.tv_profilePhoneNumberId)
        profileEmailTv = view.findViewById(R.id.tv_profileEmailId)
        profilePoNameTv = view.findViewById(R.id.tv_profilePoNameId)
        profileAddressTv = view.findViewById(R.id.tv_profileAddressId)
        relativeLayout = view.findViewById(R.id.rv_layoutId)
    }

    private fun onClick() {
        logoutLayoutClickListener()
        circleImageViewClickListener()
        floatingActionButtonClickListener()
    }

    private fun floatingActionButtonClickListener() {
        floatingActionButton.setOnClickListener {
            openBottomSheetDialog()
        }
    }

    private fun circleImageViewClickListener() {
        circleImageView.setOnClickListener {
            intentImage()
        }
    }

    private fun logoutLayoutClickListener() {
        logoutLayout.setOnClickListener {
            alertDialogLogout()
        }
    }

    /**
     * Picks what the photo viewer shows. A locally picked bitmap is used only when no server URL
     * is known; otherwise the URL is used; otherwise only the profile flag is sent. Right after
     * picking, with no URL stored, the bitmap path is taken. After a save and reload that yields a
     * URL, the URL path wins.
     */
    private fun intentImage() {
        when {
            bitmap != null && profileImageFromApi == null -> {
                // Bitmap is Parcelable and travels inside the Intent itself, so it is scaled down
                // to 300x300 before being attached.
                convertedBitmapImage =
                    Bitmap.createScaledBitmap(bitmap!!, 300, 300, true)
                startActivity(
                    Intent(activity, ProfileImageActivity::class.java)
                        .putExtra("bitmapImage", convertedBitmapImage)
                        .putExtra("profile", true)
                )
            }
            profileImageFromApi != null -> {
                startActivity(
                    Intent(activity, ProfileImageActivity::class.java)
                        .putExtra("profileImage", profileImageFromApi)
                        .putExtra("profile", true)
                )
            }
            else -> {
                startActivity(Intent(activity, ProfileImageActivity::class.java).putExtra("profile", true))
            }
        }

    }

    /**
     * Asks for balanced-power location updates and reverse-geocodes each delivered location into
     * the address label. The looper argument is null, so callbacks come on the calling thread
     * (here the main thread), and the Geocoder lookup runs there too.
     */
    private fun getDeviceLocation() {
        fusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(requireActivity())
        locationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
        geocoder = Geocoder(requireActivity())
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                for (location in locationResult!!.locations) {
                    latitude = location.latitude
                    longitude = location.longitude
                    val addresses: List<Address>
                    try {
                        // Asking for at most one result means only the best match's first address
                        // line is shown.
                        addresses = geocoder!!.getFromLocation(latitude, longitude, 1)
                        // No address may be known for this position
                        if (addresses.isNotEmpty()) {
                            address = addresses[0].getAddressLine(0)
                            profileAddressTv.text = address
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // When neither location permission is held, the method returns without asking for one and
        // without requesting updates, so the address label keeps its layout text.
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The !! holds because the client was assigned at the top of this method.
        fusedLocationProviderClient!!.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    /**
     * From API 23 on, runtime permissions are checked. Below that, permissions are granted at
     * install time, so the gallery opens directly. A denied check triggers a request whose answer
     * arrives in onRequestPermissionsResult under requestCodeForGallery.
     */
    private fun galleryPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission =
                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            // Only the write permission is checked, but both read and write are requested
            // together.
            if (permission == PackageManager.PERMISSION_DENIED) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), requestCodeForGallery
                )
            } else {
                galleryIntent()
            }
        } else {
            galleryIntent()
        }
    }

    /**
     * Opens the system chooser for any image content. The picked item returns to onActivityResult
     * as a content Uri in data.data, under requestCodeForGallery.
     */
    private fun galleryIntent() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(intent, "Select image"),
            requestCodeForGallery
        )
    }

    /**
     * Opens the camera when the CAMERA permission is not denied. Otherwise it requests the
     * permission, and onRequestPermissionsResult opens the camera if the user grants it.
     */
    private fun cameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission1 = ContextCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.CAMERA
            )
            val permission2 = ContextCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.CAMERA
            )
            if (permission1 != PackageManager.PERMISSION_DENIED && permission2 != PackageManager.PERMISSION_DENIED) {
                cameraIntent()
            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCodeForCamera)
            }
        } else {
            cameraIntent()
        }
    }

    /**
     * ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns only a small thumbnail, in the result
     * extras under "data", which is what onActivityResult reads. If no app can handle the intent,
     * nothing happens.
     */
    private fun cameraIntent() {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (pictureIntent.resolveActivity(requireActivity().packageManager) != null)
            startActivityForResult(
                pictureIntent,
                requestCodeForCamera
            )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == requestCodeForCamera) {
            // Only the first grant result is checked. For the gallery request, that is
            // READ_EXTERNAL_STORAGE, the first permission in the requested array.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraIntent()
            } else {
                if (activity != null) {
                    Toast.makeText(
                        activity,
                        requireActivity().getText(R.string.camera_permission_txt),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else if (requestCode == requestCodeForGallery) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                galleryIntent()
            } else {
                if (activity != null) {
                    Toast.makeText(
                        activity,
                        requireActivity().getText(R.string.camera_permission_txt),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Both branches store the photo in bitmap, scaled to exactly 500x500 without keeping the
     * aspect ratio (a 1000x500 image comes out stretched), show it in the bottom sheet, and close
     * the chooser dialog. This needs bottomSheetCircleIv and dialog to be set, which happens once
     * the bottom sheet and the chooser have been opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestCodeForCamera && resultCode == Activity.RESULT_OK) {
            try {
                bitmap = data!!.extras!!["data"] as Bitmap
                bitmap = Bitmap.createScaledBitmap(bitmap!!, 500, 500, true)
                bottomSheetCircleIv.setImageBitmap(bitmap)
                dialog.cancel()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (requestCode == requestCodeForGallery && resultCode == Activity.RESULT_OK) {
            try {
                val filePath: Uri? = data!!.data
                bitmap =
                    MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, filePath)
                bitmap = Bitmap.createScaledBitmap(bitmap!!, 500, 500, true)
                // The gallery preview loads from the Uri at full resolution, while the uploaded
                // data is the scaled bitmap.
                bottomSheetCircleIv.setImageURI(filePath)
                dialog.cancel()
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(activity, "${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Encodes the bitmap as maximum-quality JPEG, then Base64. Base64.DEFAULT wraps the output
     * with line breaks, so the uploaded string contains newlines.
     */
    private fun bitmapToBase64String(bmp: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        val byteArray = outputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    /**
     * When the key is missing, the result is an empty string, never null. Every later phone
     * comparison and the upload rely on this value.
     */
    private fun getSharedPrefValue() {
        userPhoneNumber =
            Utility.customPrefs(requireActivity(), "userInfo").getString("userPhoneNumber", "")
    }

    /**
     * Uploads the photo for the given phone. On success, it reloads both the details and the image
     * so the view shows the new photo URL. Any outcome turns off the refresh spinner first.
     */
    private fun postFisherManDetails(phone: String, customerPhoto: String) {
        swipeRefreshLayout.isRefreshing = true
        RetrofitClient.instance.userDetailsPost(phone, customerPhoto)
            .enqueue(object : Callback<DefaultResponse> {
                override fun onResponse(
                    call: Call<DefaultResponse>,
                    response: Response<DefaultResponse>
                ) {
                    swipeRefreshLayout.isRefreshing = false
                    if (response.isSuccessful) {
                        // Re-reads the details and the image so the new photo URL is picked up.
                        getUserDetails()
                        fetchUserImage()
                        if (activity != null) {
                            Toast.makeText(activity, "${response.message()}", Toast.LENGTH_LONG)
                                .show()
                        }
                    } else {
                        if (activity != null) {
                            Toast.makeText(activity, "${response.message()}", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }

                override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
                    swipeRefreshLayout.isRefreshing = false
                    if (activity != null) {
                        Toast.makeText(activity, "${t.message}", Toast.LENGTH_LONG).show()
                    }
                }
            })
    }

    /**
     * Must run after dialog.show(). An AlertDialog installs the view passed to setView only when
     * it is created, so findViewById would return null before that.
     */
    private fun alertDialogInitialization() {
        viewCurrentPhotoLayout = dialog.findViewById(R.id.linear_viewCurrentPhotoLayoutId)
        takeNewPhotoLayout = dialog.findViewById(R.id.linear_takeNewPhotoLayoutId)
        selectFromGalleryLayout = dialog.findViewById(R.id.linear_selectFromGalleryLayoutId)
    }

    /**
     * Binds the chooser's three options: view the current photo, take one with the camera, or pick
     * one from the gallery.
     */
    private fun layoutClickListener() {
        viewCurrentPhotoLayoutClickListener()
        takeNewPhotoLayoutClickListener()
        selectFromGalleryLayoutClickListener()
    }

    private fun selectFromGalleryLayoutClickListener() {
        selectFromGalleryLayout.setOnClickListener {
            galleryPermission()
        }
    }

    private fun takeNewPhotoLayoutClickListener() {
        takeNewPhotoLayout.setOnClickListener {
            cameraPermission()
        }
    }

    /**
     * Uses the same precedence as intentImage (local bitmap only when no URL, then URL, then flag
     * only), and closes the chooser in every case.
     */
    private fun viewCurrentPhotoLayoutClickListener() {
        viewCurrentPhotoLayout.setOnClickListener {
            when {
                bitmap != null && profileImageFromApi == null -> {
                    convertedBitmapImage =
                        Bitmap.createScaledBitmap(bitmap!!, 300, 300, true)
                    startActivity(
                        Intent(activity, ProfileImageActivity::class.java)
                            .putExtra("bitmapImage", convertedBitmapImage).putExtra("profile", true)
                    )
                    dialog.cancel()
                }
                profileImageFromApi != null -> {
                    startActivity(
                        Intent(activity, ProfileImageActivity::class.java)
                            .putExtra("profileImage", profileImageFromApi)
                            .putExtra("profile", true)
                    )
                    dialog.cancel()
                }
                else -> {
                    startActivity(
                        Intent(activity, ProfileImageActivity::class.java)
                            .putExtra("profile", true)
                    )
                    dialog.cancel()
                }
            }

        }
    }

    /**
     * The sheet is inflated anew on each open, so these fields are rebound to the current sheet's
     * views each time.
     */
    private fun bottomSheetInitialization() {
        bottomSheetCircleIv = bottomSheetParentView.findViewById(R.id.crl_bottomSheetImageViewId)
        bottomSheetImageIconBtn =
            bottomSheetParentView.findViewById(R.id.fabBtn_bottomSheetImageIconId)
        bottomSheetProfileNameEt =
            bottomSheetParentView.findViewById(R.id.et_bottomSheetProfileNameId)
        bottomSheetProfileAddressEt =
            bottomSheetParentView.findViewById(R.id.et_bottomSheetAddressId)
        saveBtn = bottomSheetParentView.findViewById(R.id.btn_saveId)
    }

    /**
     * Builds a new bottom sheet on every tap. The 1000dp peek height is converted to pixels (2000
     * px at density 2.0), and being that large lets the sheet open showing its content rather than
     * a short peek.
     */
    private fun openBottomSheetDialog() {
        bottomSheetDialog =
            BottomSheetDialog(requireActivity(), R.style.AppBottomSheetDialogTheme)
        bottomSheetParentView = layoutInflater.inflate(R.layout.bottom_sheet_design, null)
        bottomSheetDialog.setContentView(bottomSheetParentView)
        (bottomSheetParentView.parent as View).let {
            BottomSheetBehavior.from(it)
                .setPeekHeight(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1000f, resources.displayMetrics
                    ).toInt()
                )
        }
        bottomSheetDialog.show()
        // Runs after setContentView, so the lookups find views inside the sheet just shown.
        bottomSheetInitialization()
        bottomSheetItemLeftIcon()
        if (profileImageFromApi != null) {
            loadImageWithPicasso(bottomSheetCircleIv, profileImageFromApi.toString())
        }

        // Only the name field is prefilled. The address field starts empty.
        bottomSheetProfileNameEt.setText(userName)
        bottomSheetClickListener()
    }

    private fun bottomSheetItemLeftIcon() {
        bottomSheetProfileNameEt.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(
                requireActivity(),
                R.drawable.ic_person_black_24dp
            ), null, null, null
        )

        bottomSheetProfileAddressEt.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(
                requireActivity(),
                R.drawable.ic_location_on_black_24dp
            ), null, null, null
        )
    }

    /**
     * Save closes the sheet and uploads only when a photo has been picked. The name and address
     * fields are not sent. bitmap is not cleared afterwards, so a later save uploads the same
     * photo again.
     */
    private fun bottomSheetClickListener() {
        bottomSheetImageIconBtn.setOnClickListener { displayLayoutDialog(activity) }
        saveBtn.setOnClickListener {
            bottomSheetDialog.cancel()
            if (bitmap != null) {
                postFisherManDetails(userPhoneNumber!!, bitmapToBase64String(bitmap!!))
            }

        }
    }

    /**
     * Builds a new chooser dialog on each call and stores it in dialog, which onActivityResult and
     * the view-photo option later cancel. With a null activity nothing is built and the stored
     * field is returned; reading that lateinit field before any dialog has been built throws.
     */
    private fun displayLayoutDialog(activityContext: Activity?): AlertDialog {

        if (activityContext != null) {
            val factory = LayoutInflater.from(activityContext)
            val dialogView: View = factory.inflate(R.layout.custom_dialog_design, null)
            val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activityContext)
            dialogBuilder.setView(dialogView)
            dialog = dialogBuilder.create()
            dialog.show()
            alertDialogInitialization()
            layoutClickListener()
        }
        return dialog
    }

    /**
     * The dialog is not cancelable, so only Yes or No closes it.
     */
    private fun alertDialogLogout() {
        val alertDialog = Dialog(requireActivity())
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setCancelable(false)
        alertDialog.setContentView(R.layout.model_logout_popup)
        yesBtn = alertDialog.findViewById(R.id.btn_yesId)
        noBtn = alertDialog.findViewById(R.id.btn_noId)

        // The flag pair NEW_TASK with CLEAR_TASK empties the back stack before BuyerActivity
        // starts, so the activity hosting this fragment is finished and Back cannot return to the
        // profile.
        yesBtn.setOnClickListener {
            //Clear SharedPrefValue
            Utility.customPrefs(requireActivity(), "userInfo").edit().clear().apply()
            //Move to BuyerActivity
            startActivity(
                Intent(activity, BuyerActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )

        }
        noBtn.setOnClickListener { alertDialog.dismiss() }
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Turning off both the memory and the network cache forces a fresh download, so a photo
     * replaced at the same URL still shows up. The placeholder is shown while the image loads.
     */
    private fun loadImageWithPicasso(circleImageView: CircleImageView?, imageUrl: String?) {
        Picasso.get()
            .load(imageUrl)
            .placeholder(R.drawable.user_profile_icon)
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .networkPolicy(NetworkPolicy.NO_CACHE)
            .into(circleImageView)
    }

    /**
     * Connectivity changes reach onNetworkConnectionChanged through AppController. The receiver is
     * registered each time the view is created and unregistered when it is destroyed.
     */
    private fun setConnectionReceiver() {
        if (activity != null) {
            requireActivity().registerReceiver(
                connectionReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
            AppController.instance.setConnectionReceiver(this)
        }
    }

    /**
     * Every reported connection runs fetchData again, so repeated connectivity changes trigger
     * repeated loads. Losing the connection hides the progress bar and shows a snackbar instead.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            fetchData()
        } else {
            Utility.visibilityGone(progressBar)
            if (activity != null) {
                Utility.snackBar(
                    requireActivity(),
                    relativeLayout,
                    requireActivity().getText(R.string.no_internet_connection_txt),
                    Color.BLACK,
                    Color.RED
                )
            }
        }
    }

}
