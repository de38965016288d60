/*
 * Runs the sign-up screen. onCreate binds the form views, asks for location and phone-state
 * permissions, tries to prefill the phone field from the SIM, and loads the PO list into a spinner
 * whose selection sets poId. Pressing the registration button reads every field and checks them in
 * a fixed order, stopping with a toast at the first failure. It then drops a leading +88 from the
 * phone number and posts the details through RetrofitClient. A 200 answer opens LoginActivity as a
 * fresh task, while any other answer or a network failure shows a toast and re-enables the button.
 */
package fisheries.android.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat

import com.google.android.material.textfield.TextInputEditText

import fisheries.android.R
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.Po
import fisheries.android.model.User

import java.util.regex.Pattern

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationActivity : AppCompatActivity() {

    private lateinit var nameEt: TextInputEditText
    private lateinit var phoneNumberEt: TextInputEditText
    private lateinit var passwordEt: TextInputEditText
    private lateinit var confirmPasswordEt: TextInputEditText
    private lateinit var emailEt: TextInputEditText
    private lateinit var addressEt: TextInputEditText
    private lateinit var loginHereTv: TextView
    private lateinit var registrationBtn: Button

    /**
     * Filled from the text fields on each press by registrationValidation, so they hold the last
     * submitted values rather than live input.
     */
    private var name: String?= null
    private var phoneNumber: String?= null
    private var password: String?= null
    private var confirmPassword: String?= null
    private var email: String?= null
    private var address: String?= null

    /**
     * These are written only by the PO list callback. poNameList backs the spinner, and
     * poNameIdMap turns a shown name back into its id, so two POs with the same name both appear
     * but map to the later id.
     */
    lateinit var poSpinner: Spinner
    /**
     * Stays null until a named PO is selected, and a null is passed on to postRegistrationDetails
     * as is.
     */
    var poId: Int?= null
    var poList = arrayListOf<Po>()
    var poNameList = arrayListOf<String>()
    var poNameIdMap = hashMapOf<String,Int>()


    private var mPhoneNumber: String = "null"
    /**
     * The same code is used for both permission requests in this class.
     */
    private var REQUEST_CODE = 1

    /**
     * The optional prefix is +88 or 01, followed by 11 or 13 digits. For example, 01712345678
     * matches as 11 digits with no prefix, and +8801712345678 matches as +88 followed by 11
     * digits.
     */
    private val REG = "^(?:\\+88|01)?(?:\\d{11}|\\d{13})$"
    private var PATTERN: Pattern = Pattern.compile(REG)
    /**
     * Because the pattern is anchored with ^ and $, find succeeds only when the whole string
     * matches.
     */
    private fun String.isPhoneNumber() = PATTERN.matcher(this).find()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        initialization()

        // initialization must come first because the later calls touch the views.
        // checkSimCardAvailable must run before setPhoneNumber, since it is what fills
        // mPhoneNumber.
        checkPermissions()
        checkSimCardAvailable()
        setButtonLeftIcon()
        setPhoneNumber()
        fetchPoList()

        onClick()
    }

    private fun initialization() {
        nameEt = findViewById(R.id.et_nameId)
        phoneNumberEt = findViewById(R.id.et_phoneNumberId)
        passwordEt = findViewById(R.id.et_passwordId)
        confirmPasswordEt = findViewById(R.id.et_confirmPasswordId)
        emailEt = findViewById(R.id.et_emailId)
        addressEt = findViewById(R.id.et_addressId)
        loginHereTv = findViewById(R.id.tv_loginHereId)
        registrationBtn = findViewById(R.id.btn_registrationId)
        poSpinner = findViewById(R.id.spinner_poListId)
    }
    private fun setButtonLeftIcon() {
        nameEt.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_person_black_24dp), null, null, null)
        phoneNumberEt.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_phone_black_24dp), null, null, null)
        passwordEt.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_lock_black_24dp), null, null, null)
        confirmPasswordEt.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_lock_black_24dp), null, null, null)
        emailEt.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_email_black_24dp), null, null, null)
        addressEt.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_location_on_black_24dp), null, null, null)
    }
    private fun fetchPoList(){
        RetrofitClient.instance.getPoList.enqueue(object: Callback<ArrayList<Po>> {
            override fun onFailure(call: Call<ArrayList<Po>>, t: Throwable) {
                Toast.makeText(baseContext,t.message, Toast.LENGTH_LONG).show()
            }
            override fun onResponse(
                call: Call<ArrayList<Po>>,
                response: Response<ArrayList<Po>>
            ) {
                // An error answer or an empty body gives null here, which becomes an empty list,
                // so the spinner then shows only the placeholder.
                poList = response.body() ?: arrayListOf()
                for (po in poList) {
                    // A PO without a name or an id can be neither shown nor chosen.
                    if (po.name == null || po.id == null) continue
                    poNameList.add(po.name!!)
                    poNameIdMap[po.name!!] = po.id!!
                }
                // The placeholder is added after the loop so it sits at position 0. It has no
                // entry in poNameIdMap, so choosing it leaves poId null.
                poNameList.add(0, "PO")
                // The listener is attached before the adapter. When the adapter is set, the
                // spinner selects position 0, which is the placeholder, and poId stays null.
                poSpinner.onItemSelectedListener = (object:AdapterView.OnItemSelectedListener{
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        val item = parent.getItemAtPosition(position).toString()
                        // The lookup uses the shown text, so the placeholder and any name not in
                        // the map give null.
                        poId = poNameIdMap[item]
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                    }

                })
                val arrayAdapter = ArrayAdapter(this@RegistrationActivity,R.layout.spinner_item,poNameList)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                poSpinner.adapter = arrayAdapter


            }
        })
    }


    private fun onClick() {
        registrationBtn.setOnClickListener {
            registrationValidation()
        }
        loginHereTv.setOnClickListener {
            // Disabling the link stops a second tap from starting another LoginActivity before
            // finish takes effect.
            loginHereTv.isEnabled = false
            startActivity(Intent(baseContext, LoginActivity::class.java))
            finish()
        }
    }
    private fun registrationValidation() {
        // toString on empty input gives an empty string, so the isNullOrEmpty checks below act as
        // emptiness checks.
        name = nameEt.text.toString()
        phoneNumber = phoneNumberEt.text.toString()
        password = passwordEt.text.toString()
        confirmPassword = confirmPasswordEt.text.toString()
        email = emailEt.text.toString()
        address = addressEt.text.toString()
        // Checks run in this order: name, phone presence, phone format, password, password length,
        // confirmation presence, then match. Email and address are never checked and may be sent
        // empty.
        if (name.isNullOrEmpty()){
            Toast.makeText(baseContext, getString(R.string.enter_name_toast_txt), Toast.LENGTH_LONG).show()
            return
        }else if (phoneNumber.isNullOrEmpty()){
            Toast.makeText(baseContext,getString(R.string.enter_phone_number_toast_txt), Toast.LENGTH_LONG).show()
            return
        }else if(!phoneNumber!!.isPhoneNumber()){
            Toast.makeText(baseContext,getString(R.string.enter_valid_phone_number_toast_txt), Toast.LENGTH_LONG).show()
            return
        }else if (password.isNullOrEmpty()){
            Toast.makeText(baseContext,getString(R.string.enter_password_toast_txt), Toast.LENGTH_LONG).show()
            return
        }else if (password!!.length < 6 ){
            Toast.makeText(baseContext,getString(R.string.enter_6_digit_password_toast_txt), Toast.LENGTH_LONG).show()
            return
        }else if (confirmPassword.isNullOrEmpty()){
            Toast.makeText(baseContext,getString(R.string.enter_confirm_password_toast_txt), Toast.LENGTH_LONG).show()
            return
        }else if (confirmPassword != password){
            Toast.makeText(baseContext,getString(R.string.enter_same_confirm_password_toast_txt), Toast.LENGTH_LONG).show()
            return
        }
        else {
                // The regex has already allowed +88 only at the start. For example, +8801712345678
                // is sent as 01712345678, while 01712345678 is sent unchanged.
                if (!phoneNumber!!.startsWith("+88")){
                    // poId is whatever the spinner last set at the moment of the press.
                    sendRegistrationDetails(name!!,phoneNumber!!,password!!, email!!,address!!,poId)
                }else{
                    phoneNumber = phoneNumber!!.replace("+88","")
                    sendRegistrationDetails(name!!,phoneNumber!!,password!!, email!!,address!!,poId)
                }
        }

    }
    private fun sendRegistrationDetails(name: String, phoneNumber: String, password: String,email:String,address:String,pr_id:Int?=null) {
        // This blocks repeat submissions while a request is in flight. Failure and every answer
        // but 200 turn it back on.
        registrationBtn.isEnabled = false
        RetrofitClient.instance.postRegistrationDetails(name, phoneNumber, password,email,address,pr_id).enqueue(object:
            Callback<User> {
            override fun onFailure(call: Call<User>, t: Throwable) {
                registrationBtn.isEnabled = true
                Toast.makeText(applicationContext,t.message,Toast.LENGTH_LONG).show()
            }
            override fun onResponse(call: Call<User>, response: Response<User>) {
                // On 200 the button stays disabled. The CLEAR_TASK and NEW_TASK flags remove this
                // screen from the back stack.
                if (response.code() == 200) {
                    Toast.makeText(this@RegistrationActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                    startActivity(Intent(baseContext, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK))
                } else if (response.code() == 406) {
                    registrationBtn.isEnabled = true
                    // For 406 and 417 the server's error body text is shown, while 204 and the
                    // other codes show only the HTTP status message.
                    Toast.makeText(this@RegistrationActivity, "" + response.errorBody()!!.string(), Toast.LENGTH_LONG).show()

                }else if (response.code() == 204) {
                    registrationBtn.isEnabled = true
                    Toast.makeText(this@RegistrationActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                }else if (response.code() == 417) {
                    registrationBtn.isEnabled = true
                    Toast.makeText(this@RegistrationActivity, "" + response.errorBody()!!.string(), Toast.LENGTH_LONG).show()
                }else {
                    registrationBtn.isEnabled = true
                    Toast.makeText(this@RegistrationActivity, "" + response.message(), Toast.LENGTH_LONG).show()
                }
            }
        })



    }


    ////////////////////// check permission and get phone number
    private fun checkPermissions() {
        // The request is made only when both location permissions are missing. The same request
        // also asks for READ_PHONE_STATE.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
                ), REQUEST_CODE
            )
        }
    }
    private fun checkSimCardAvailable() {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Only the ready and absent states are handled. In any other SIM state nothing happens and
        // the phone field is not prefilled.
        when (telephonyManager.simState) {
            TelephonyManager.SIM_STATE_READY -> getPhoneNumber()
            TelephonyManager.SIM_STATE_ABSENT -> {
                Toast.makeText(baseContext, "Please inserted a sim card", Toast.LENGTH_LONG).show()
            }
        }
    }
    private fun setPhoneNumber() {
        // The field is filled only when getPhoneNumber read a number earlier during this onCreate.
        if (mPhoneNumber != "null") {
            phoneNumberEt.setText(mPhoneNumber)
        }
    }
    @SuppressLint("MissingPermission")
    private fun getPhoneNumber() {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Reading goes ahead if either READ_SMS or READ_PHONE_STATE is granted. Otherwise
        // READ_PHONE_STATE is requested and the method returns, so mPhoneNumber stays "null" and
        // the field is left empty.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_SMS
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_PHONE_STATE),
                REQUEST_CODE
            )
            return
        }
        // "null" marks an unknown number, see setPhoneNumber
        mPhoneNumber = telephonyManager.line1Number ?: "null"
    }

}
