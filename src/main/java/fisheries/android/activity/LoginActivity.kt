/*
 * Runs the login screen. It restores the saved language choice and restarts itself when the locale
 * must change, and it jumps straight to BuyerActivity when a phone number is already stored. It
 * also asks for location and phone-state permissions and prefills the phone field from the SIM. A
 * login tap validates and normalises the number, then posts the credentials through
 * RetrofitClient. On a 200 it stores the phone, fetches the user list, saves that user's approval
 * flag and opens BuyerActivity in a fresh task.
 */
package fisheries.android.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat

import com.google.android.material.textfield.TextInputEditText

import fisheries.android.R
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.Buyer
import fisheries.android.model.User
import fisheries.android.other.Utility

import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    private var progressBar: ProgressBar? = null
    private var languageState: Int? = null
    private var user: User? = null
    private var buyerList = ArrayList<Buyer>()
    private var userList = ArrayList<User>()
    private var userPhoneNumber: String? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Overwritten by getIntentValue, so it is null whenever the launching intent carries no
     * "currentLanguage" extra, and setLocale compares against that value.
     */
    private var currentLanguage:String? = "en"
    private var myLocale: Locale? = null
    private var switchCompat: SwitchCompat? = null
    private var phoneNumber: String? = null
    private var password: String? = null
    private var phoneNumberEt: TextInputEditText? = null
    private var passwordEt: TextInputEditText? = null
    private var registrationHereTv: TextView? = null
    private var loginBtn: Button? = null
    /**
     * Assigned in initialization, which onCreate calls first; reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private var isApprovedSeller: Boolean? = false
    /**
     * The literal "null" is a sentinel: setPhoneNumber fills the field only after getPhoneNumber
     * has replaced it with the SIM line number.
     */
    private var mPhoneNumber = "null"
    /**
     * Shared by both permission requests, so a result callback could not tell them apart by code.
     */
    private var REQUEST_CODE = 1
    /**
     * Optional "+88" or "01" prefix, then exactly 11 or 13 digits. An 11-digit string matches with
     * the prefix group empty, and "+88" followed by 11 digits matches through the prefix branch.
     */
    private val REG = "^(?:\\+88|01)?(?:\\d{11}|\\d{13})$"

    private var PATTERN: Pattern = Pattern.compile(REG)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The order matters: views and prefs must exist before anything uses them with !!, the
        // intent extra must be read before setLocale compares it, and checkSimCardAvailable must
        // fill mPhoneNumber before setPhoneNumber reads it.
        initialization()
        getIntentValue()
        getSharedPrefValue()
        checkSwitchButtonStatus()
        switchButtonStatusChange()
        checkLoggedInUser()
        checkPermissions()
        checkSimCardAvailable()
        setButtonLeftIcon()
        setPhoneNumber()
        onClick()
    }

    private fun getSharedPrefValue() {
        // Stored value 1 selects Bengali; the default 0 or any other value selects English.
        languageState = sharedPreferences.getInt("value", 0)

        val settings = Utility.customPrefs(this, "userInfo")
        userPhoneNumber = settings.getString("userPhoneNumber", "")
    }

    private fun getIntentValue() {
        currentLanguage = intent.getStringExtra("currentLanguage")
    }

    private fun switchButtonStatusChange() {
        // Persists the new choice before setLocale restarts the screen, so the restarted instance
        // reads the same state in checkSwitchButtonStatus.
        switchCompat!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sharedPreferencesValue(1)
                setLocale("bn", 0)
            } else {
                sharedPreferencesValue(0)
                setLocale("en", 0)
            }
        }
    }

    private fun sharedPreferencesValue(value: Int) {
        editor = sharedPreferences.edit()
        editor!!.putInt("value", value)
        editor!!.apply()
    }

    private fun checkSwitchButtonStatus() {
        if (languageState == null || languageState != 1) {
            switchCompat!!.isChecked = false
            setLocale("en", 0)
        } else {
            switchCompat!!.isChecked = true
            setLocale("bn", 0)
        }
    }

    /**
     * A checkLanguageState of 1 makes this a no-op; every caller in this class passes 0.
     */
    private fun setLocale(localeName: String, checkLanguageState: Int) {
        if (1 == checkLanguageState){
            return
        }
        // On a fresh launch with saved value 0, currentLanguage is null, so "en" differs and the
        // screen restarts with extra "en". The restarted instance then sees "en" equal to "en" and
        // stays, which prevents an endless restart loop.
        if (localeName != currentLanguage) {
            myLocale = Locale(localeName)
            val dm: DisplayMetrics = resources.displayMetrics
            val conf: Configuration = resources.configuration
            conf.locale = myLocale
            resources.updateConfiguration(conf, dm)
            val refresh = Intent(baseContext, LoginActivity::class.java)
            refresh.putExtra("currentLanguage", localeName)
            startActivity(refresh)
            // onCreate keeps running after finish() returns, so the remaining setup steps still
            // execute on this finishing instance.
            finish()
        }
    }

    private fun initialization() {
        progressBar = findViewById(R.id.progressBarId)
        switchCompat = findViewById(R.id.switchCompatId)
        phoneNumberEt = findViewById(R.id.et_phoneNumberId)
        passwordEt = findViewById(R.id.et_passwordId)
        registrationHereTv = findViewById(R.id.tv_registrationHereId)
        loginBtn = findViewById(R.id.btn_loginId)
        sharedPreferences = getSharedPreferences(
            "languageState", MODE_PRIVATE
        )
        editor = sharedPreferences.edit()
    }

    private fun setButtonLeftIcon() {
        phoneNumberEt!!.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(
                this,
                R.drawable.ic_phone_black_24dp
            ),
            null,
            null,
            null
        )
        passwordEt!!.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(
                this,
                R.drawable.ic_lock_black_24dp
            ),
            null,
            null,
            null
        )
    }

    private fun checkLoggedInUser() {
        // A screen that setLocale is reopening leaves the buyer screen to the reopened one.
        if (!isFinishing && !userPhoneNumber.isNullOrEmpty()) {
            // Hands the stored number to BuyerActivity under the "buyerPhoneNumber" key, skipping
            // login entirely.
            val mainIntent = Intent(
                baseContext,
                BuyerActivity::class.java
            ).putExtra("buyerPhoneNumber", userPhoneNumber)
            startActivity(mainIntent)
            finish()
        }
    }

    private fun isPhoneNumber(phoneNumber: String): Boolean {
        val matcher: Matcher = PATTERN.matcher(phoneNumber)
        // Because REG is anchored with ^ and $, find() here only succeeds when the whole input
        // matches.
        return matcher.find()
    }

    private fun onClick() {
        loginBtnClickListener()
        registrationHereTvClickListener()
    }

    private fun registrationHereTvClickListener() {
        registrationHereTv!!.setOnClickListener {
            // Disabling the view keeps a second tap from starting another RegistrationActivity
            // before finish takes effect.
            registrationHereTv!!.isEnabled = false
            startActivity(
                Intent(
                    baseContext,
                    RegistrationActivity::class.java
                )
            )
            finish()
        }
    }

    private fun loginBtnClickListener() {
        loginBtn!!.setOnClickListener {
            loginValidation()
        }
    }

    private fun loginValidation() {
        phoneNumber = phoneNumberEt!!.text.toString()
        password = passwordEt!!.text.toString()

        // The checks run in order: empty phone, then invalid format, then empty password. Only the
        // first failure shows a toast, and the request is sent only when all three pass.
        when{
            phoneNumber.isNullOrEmpty() -> {
                Toast.makeText(baseContext,getString(R.string.enter_phone_number_toast_txt),Toast.LENGTH_LONG).show()
            }
            else -> if (!isPhoneNumber(phoneNumber!!)) {
                Toast.makeText(baseContext,getString(R.string.enter_valid_phone_number_toast_txt),Toast.LENGTH_LONG).show()
            }else{
                when{
                    password.isNullOrEmpty() -> Toast.makeText(baseContext,getString(R.string.enter_password_toast_txt),Toast.LENGTH_LONG).show()
                    else -> if (!phoneNumber!!.startsWith("+88")) {
                        sendLoginDetails(phoneNumber!!, password!!)
                    } else {
                        // Strips the country prefix so the server gets the 11-digit local form:
                        // "+88" plus 11 digits becomes just those 11 digits. The field itself is
                        // overwritten too.
                        phoneNumber = phoneNumber!!.replace("+88","")
                        sendLoginDetails(phoneNumber!!, password!!)
                    }
                }
            }
        }
    }

    private fun sendLoginDetails(phoneNumber: String, password: String) {
        // The spinner stays visible and the button disabled until a callback resets them. On a 200
        // the button stays disabled, because the flow continues into fetchUserDetails.
        Utility.visibilityVisible(progressBar!!)
        buyerList.clear()
        loginBtn!!.isEnabled = false
        RetrofitClient.instance
            .postLoginDetails(phoneNumber, password)
            .enqueue(object : Callback<User?> {
                override fun onResponse(
                    call: Call<User?>, response: Response<User?>
                ) {
                    // Besides success codes, 401 and 404 also enter this branch, so their error
                    // body text is shown to the user. Any other failure shows only the HTTP status
                    // message.
                    if (response.isSuccessful || response.code() == 401 || response.code() == 404){
                        if (response.body() != null || response.errorBody() != null) {
                            if (response.code() == 200){
                                user = response.body()
                                userPhoneNumber = user!!.phone
                                // Only the phone from the login response is used; the approval
                                // flag comes from the separate user list fetched next.
                                fetchUserDetails(userPhoneNumber!!)
                                Toast.makeText(
                                    this@LoginActivity,
                                    "" + response.message(),
                                    Toast.LENGTH_LONG
                                ).show()
                                val settings =
                                    Utility.customPrefs(baseContext, "userInfo")
                                val editor = settings.edit()
                                // Once stored, this number makes checkLoggedInUser bypass the
                                // login form on the next launch.
                                editor.putString("userPhoneNumber", userPhoneNumber).apply()
                            }else if (response.code() == 401){
                                Utility.visibilityGone(progressBar!!)
                                loginBtn!!.isEnabled = true
                                Toast.makeText(this@LoginActivity, "" + response.errorBody()!!.string(), Toast.LENGTH_LONG).show()
                            }else if (response.code() == 404){
                                Utility.visibilityGone(progressBar!!)
                                loginBtn!!.isEnabled = true
                                Toast.makeText(this@LoginActivity, "" + response.errorBody()!!.string(), Toast.LENGTH_LONG).show()
                            }
                        }
                    }else{
                        Utility.visibilityGone(progressBar!!)
                        loginBtn!!.isEnabled = true
                        Toast.makeText(
                            this@LoginActivity,
                            "" + response.message(),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<User?>, t: Throwable) {
                    Utility.visibilityGone(progressBar!!)
                    loginBtn!!.isEnabled = true
                    Toast.makeText(this@LoginActivity, "" + t.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun fetchUserDetails(phoneNumber: String) {
        RetrofitClient.instance
            .getUserDetails.enqueue(object : Callback<ArrayList<User>?> {
                override fun onResponse(
                    call: Call<ArrayList<User>?>,
                    response: Response<ArrayList<User>?>
                ) {
                    // getUserDetails takes no filter, so the whole user list is downloaded and the
                    // matching entry is found by comparing phone strings locally.
                    if (response.isSuccessful){
                        if (!response.body().isNullOrEmpty()){
                            Utility.visibilityGone(progressBar!!)
                            userList = response.body()!!
                            for (user in userList){
                                if (user.phone == phoneNumber){
                                    isApprovedSeller = user.isApprovedSeller
                                    Utility.customPrefs(this@LoginActivity, "userInfo")
                                        .edit().putBoolean("isApprovedSeller", isApprovedSeller!!).apply()

                                    // NEW_TASK combined with CLEAR_TASK empties the back stack, so
                                    // Back from the buyer screen cannot return here even without a
                                    // finish() call.
                                    startActivity(Intent(baseContext, BuyerActivity::class.java).addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK.or( Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    ))
                                }
                            }
                        }
                    }else{
                        Utility.visibilityGone(progressBar!!)
                        Toast.makeText(
                            this@LoginActivity,
                            "" + response.message(),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<ArrayList<User>?>, t: Throwable) {
                    Utility.visibilityGone(progressBar!!)
                    Toast.makeText(this@LoginActivity, "" + t.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun checkPermissions() {
        // Asks only when both location permissions are missing, and then also requests
        // READ_PHONE_STATE in the same dialog.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous, so getPhoneNumber later in this same onCreate pass
            // still sees the permission state from before the dialog.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
                ), REQUEST_CODE
            )
        }
    }

    //READ user phone number
    private fun checkSimCardAvailable() {
        val telephonyManager = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // SIM states other than ready or absent do nothing.
        when (telephonyManager.simState) {
            TelephonyManager.SIM_STATE_READY -> {
                getPhoneNumber()
            }
            TelephonyManager.SIM_STATE_ABSENT -> //no sim card available
                Toast.makeText(baseContext, "Please inserted a sim card", Toast.LENGTH_LONG)
                    .show()
        }
    }

    private fun setPhoneNumber() {
        //set phone number to edittexts
        if (mPhoneNumber != "null") {
            phoneNumberEt!!.setText(mPhoneNumber)
        }
    }

    private fun getPhoneNumber() {
        val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager

        // The number is read when either READ_SMS or READ_PHONE_STATE is granted. Otherwise only
        // READ_PHONE_STATE is requested, and mPhoneNumber keeps its "null" sentinel, so the field
        // stays empty.
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_PHONE_STATE
                ), REQUEST_CODE
            )
        }else
            mPhoneNumber = telephonyManager.line1Number
    }

}
