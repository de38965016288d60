/*
 * Runs the buyer screen. A bottom navigation bar swaps BuyerFragment, BidFragment or
 * ProfileFragment into a single frame. A switch toggles the interface between English and Bangla,
 * and an options entry opens SellerActivity only for approved sellers. onCreate reads the saved
 * language state and the "userInfo" preferences, then applies the switch state; if that language
 * differs from the one passed in the intent, the activity restarts itself under the new locale.
 * Back presses on other tabs return to home, and two presses on home within two seconds exit.
 */
package fisheries.android.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import fisheries.android.R
import fisheries.android.fragment.BidFragment
import fisheries.android.fragment.BuyerFragment
import fisheries.android.fragment.ProfileFragment
import fisheries.android.other.Utility
import java.util.Locale

class BuyerActivity : AppCompatActivity() {

    private lateinit var bottomNavigationView: BottomNavigationView
    private var selectedItemId: Int? = null
    private var doubleBackToExitPressedOnce : Boolean? = false

    /**
     * Starts at 0, which matches no page constant, so the first tap on any tab loads its fragment.
     * setHomeFragment does not set it, so a first tap on home replaces the initial BuyerFragment
     * again.
     */
    private var currentPage: Int = 0
    private val homePage:Int = 1
    private val bidDetailsPage:Int = 2
    private val profilePage:Int = 3

    //language setup
    private var languageState: Int? = null
    private lateinit var switchCompat: SwitchCompat
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    private var currentLanguage : String? = "en"

    private var userPhoneNumber: String? = null
    //alert dialog
    private var alertDialog: AlertDialog? = null
    private lateinit var popUpLoginBtn: Button
    private var myLocale: Locale? = null
    
    private var isApprovedSeller: Boolean? = false

    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        @SuppressLint("NonConstantResourceId")
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {

                //home
                R.id.navigation_home -> {
                    if (currentPage != homePage){
                        currentPage = homePage
                        addFragment(BuyerFragment())
                    }
                    return true
                }

                //profile
                R.id.navigation_profile -> {
                    // Profile needs a stored phone number, which defaults to empty. Without one
                    // the login dialog opens instead and currentPage is left unchanged, but
                    // returning true still marks the tab as selected.
                    if (userPhoneNumber.isNullOrEmpty()){
                        alertDialog()
                    }else{
                        if (currentPage != profilePage){
                            currentPage = profilePage
                            addFragment(ProfileFragment())
                        }
                    }
                    return true
                }

                //bid details
                R.id.navigation_details -> {
                    if (currentPage != bidDetailsPage){
                        currentPage = bidDetailsPage
                        addFragment(BidFragment())
                    }
                    return true
                }
            }

            // Returning false for an unhandled id leaves the bar's selection where it was.
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buyer)

        // initialization must run before getSharedPrefValue because it creates sharedPreferences.
        // checkSwitchButtonStatus runs before the listener is attached, so setting isChecked from
        // the stored value does not write the preference again.
        initialization()
        getIntentValue()
        getSharedPrefValue()

        customToolbar()
        bottomNavigationInit()
        setHomeFragment()

        checkSwitchButtonStatus()
        switchButtonStatusChange()
    }

    private fun initialization(){
        switchCompat = findViewById(R.id.swtCmpt_toggleBtnId)

        //language setup
        sharedPreferences = getSharedPreferences("languageState", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
    }

    private fun getIntentValue(){
        // Without this extra the result is null rather than "en", so setLocale treats any language
        // as different and restarts once; the restarted instance carries the extra.
        currentLanguage = intent.getStringExtra("currentLanguage")
    }
    private fun getSharedPrefValue(){
        // Holds 1 for Bangla and 0 for English, and reads 0 when nothing has been saved yet.
        languageState = sharedPreferences.getInt("value", 0)

        val pref = Utility.customPrefs(this@BuyerActivity, "userInfo")
        userPhoneNumber = pref.getString("userPhoneNumber","")
        isApprovedSeller = pref.getBoolean("isApprovedSeller",false)
    }

    private fun customToolbar(){
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarId))
    }

    private fun switchButtonStatusChange(){
        switchCompat.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton,   isChecked: Boolean) {
                if (isChecked) {
                    // The value is saved before setLocale, which may finish this activity; the
                    // restarted instance reads it back in onCreate.
                    sharedPreferencesValue(1)
                    setLocale("bn", 0)
                }
                else
                {
                    sharedPreferencesValue(0)
                    setLocale("en", 0)
                }
            }
        })
    }

    private fun checkSwitchButtonStatus(){
        if (languageState == 1){
            switchCompat.isChecked = true
            setLocale("bn", 0)
        }
        else
        {
            switchCompat.isChecked = false
            setLocale("en", 0)
        }
    }

    private fun sharedPreferencesValue(value: Int){
        editor = sharedPreferences.edit()
        editor.putInt("value", value)
        editor.apply()
    }

    //language
    private fun setLocale(lang: String?, recreate: Int) {
        // A value of 1 skips all work; every call in this class passes 0.
        if (1 == recreate) {
            return
        } else {
            // For example, with a stored state of 1 and the extra "en", lang "bn" differs, so the
            // locale is updated and a new BuyerActivity is started with "bn" while this one
            // finishes. The new instance finds "bn" equal to its extra and stops, which ends the
            // restart chain.
            if (lang != currentLanguage) {
                myLocale = Locale(lang)
                val dm = resources.displayMetrics
                val conf = resources.configuration
                conf.locale = myLocale
                resources.updateConfiguration(conf, dm)
                val mainIntent = Intent(baseContext, BuyerActivity::class.java).putExtra("currentLanguage", lang)
                startActivity(mainIntent)
                finish()
            } else {
                return
            }
        }
    }

    private fun bottomNavigationInit(){
        bottomNavigationView =  findViewById(R.id.btm_navigationViewId)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    private fun setHomeFragment(){
        addFragment(BuyerFragment())
    }

    private fun addFragment(fragment: Fragment) {
        // replace keeps at most one fragment in frameLayoutId, tagged by its class's simple name.
        // Nothing is added to the back stack, so back presses reach onBackPressed instead of
        // popping fragments.
        supportFragmentManager.beginTransaction()
             .setCustomAnimations(R.anim.nav_default_pop_enter_anim, R.anim.nav_default_pop_exit_anim)
            .replace(R.id.frameLayoutId, fragment, fragment.javaClass.simpleName)
            .commit()
    }

    //double back for exit
    override fun onBackPressed() {

        selectedItemId = bottomNavigationView.selectedItemId

        // Any tab other than home falls to the else branch, which switches back to home instead of
        // exiting.
        if (selectedItemId != null && R.id.navigation_home == selectedItemId){
            if (doubleBackToExitPressedOnce!!) {
                super.onBackPressed()
                return
            }
            this.doubleBackToExitPressedOnce = true

            Toast.makeText(this, getString(R.string.exit_app_text), Toast.LENGTH_SHORT).show()

            // After 2000 ms the flag clears, so the exiting second press must come within two
            // seconds of the first.
            Handler().postDelayed(object: Runnable {
                override fun run() {
                    doubleBackToExitPressedOnce = false
                }
            }, 2000)

        }else{
            // Setting the selected id from code fires the navigation listener just as a tap does,
            // so BuyerFragment is loaded if home was not current.
            setSelectedItemId(R.id.navigation_home)
        }
    }

    private fun setSelectedItemId(id: Int){
        bottomNavigationView.selectedItemId = id
    }

    //menu option for seller dashboard
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // isApprovedSeller is read only once, in onCreate, so visibility reflects the preference
        // as it stood at launch.
        val sellerDashboard: MenuItem = menu!!.findItem(R.id.menu_sellerDashboardId)

        if (isApprovedSeller!!){
            sellerDashboard.isVisible = true
        }else{
            sellerDashboard.isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.menu_sellerDashboardId ->  {
                startActivity(Intent(this, SellerActivity::class.java))
                // The buyer screen is closed so it does not remain beneath SellerActivity.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //dialog for login
    private fun alertDialog(){
        // A new dialog is built on each blocked profile tap and replaces the one held in the
        // field.
        alertDialog = AlertDialog.Builder(this).create()
        var view = layoutInflater.inflate(R.layout.login_popup_dialog, null)

        popUpLoginBtn = view.findViewById(R.id.btn_popUpLoginId)
        popUpLoginBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Disabling the button keeps a second tap from starting LoginActivity again while
                // the dialog closes.
                popUpLoginBtn.setEnabled(false)
                alertDialog?.dismiss()
                startActivity(Intent(this@BuyerActivity, LoginActivity::class.java))
            }
        })

        alertDialog?.setView(view)
        alertDialog?.show()
    }
}
