/*
 * Shows a seller screen with a bottom navigation bar that swaps three fragments into one
 * container, a toolbar menu that opens BuyerActivity, and a switch that picks English or Bengali.
 * onCreate calls its setup helpers in a fixed order: views and preferences, then intent extras and
 * the stored language flag, then navigation and the first fragment, and the switch last. The
 * language is stored as an int in SharedPreferences. Changing it sets the resource locale and
 * restarts this activity in a new task, passing the language code as an extra so the next launch
 * knows it is already applied.
 */
package fisheries.android.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import fisheries.android.R
import fisheries.android.fragment.PostFragment
import fisheries.android.fragment.ProfileFragment
import fisheries.android.fragment.SellerFragment

import java.util.Locale

class SellerActivity : AppCompatActivity() {

    private lateinit var switchCompat: SwitchCompat
    private var editor: SharedPreferences.Editor? = null
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var bottomNavigationView: BottomNavigationView
    private var currentLanguage: String? = "en"
    private var myLocale: Locale? = null
    private var languageState: Int? = null
    /**
     * Takes the values homePage, productDetailsPage or profilePage. Because it starts at 0, the
     * first pick of any tab always builds that tab's fragment.
     */
    private var currentPage = 0
    private var selectedItemId: Int? = null
    private var productDetailsCode: Boolean? = null
    private var postDetailsCode: Boolean? = null
    private var doubleBackToExitPressedOnce: Boolean? = false
    /**
     * A tab rebuilds its fragment only when it differs from currentPage. Returning true lets the
     * bar mark the item as selected, and an unknown id falls through to false.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {

            R.id.navigation_details -> {
                if (currentPage != productDetailsPage) {
                    currentPage = productDetailsPage
                    addFragment(PostFragment())
                }
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_home -> {
                if (currentPage != homePage) {
                    currentPage = homePage
                    addFragment(SellerFragment())
                }

                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_profile -> {
                if (currentPage != profilePage) {
                    currentPage = profilePage
                    addFragment(ProfileFragment())
                }
                return@OnNavigationItemSelectedListener true
            }

        }
        false
    }
    private val homePage = 1;
    private val productDetailsPage = 2;
    private val profilePage = 3;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller)
        initialization()
        getIntentValue()
        getSharedPrefValue()
        customToolbar()
        bottomNavigationInit()
        setHomeFragment()
        // The switch is set from the stored state before its listener is attached, so this
        // programmatic change neither writes the preference again nor starts a second locale
        // change.
        switchButtonStatus()
        switchButtonStatusChange()
    }

    private fun switchButtonStatus() {
        if (productDetailsCode == false) {
            checkSwitchButtonStatus()
        }
    }

    private fun getSharedPrefValue() {
        languageState = sharedPreferences.getInt("value", 0)
    }

    private fun switchButtonStatusChange() {

        switchCompat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sharedPreferencesValue(1)
                setLocale("bn", 0)
            } else {
                sharedPreferencesValue(0)
                setLocale("en", 0)
            }
        }
    }

    /**
     * Stores 1 for Bengali or 0 for English under the key "value". A missing key reads as 0, which
     * means English.
     */
    private fun sharedPreferencesValue(value: Int) {
        editor = sharedPreferences.edit()
        editor!!.putInt("value", value)
        editor!!.apply()
    }

    private fun checkSwitchButtonStatus() {

        if (languageState != null && languageState == 1) {
            switchCompat.isChecked = true
            setLocale("bn", 0)
        } else {
            switchCompat.isChecked = false
            setLocale("en", 0)
        }
    }

    /**
     * Passing 1 as the second argument makes the call do nothing, and every call here passes 0. On
     * a first launch the extra is absent, so currentLanguage is null and "en" differs from it. The
     * activity then restarts once with "currentLanguage" set to "en", and on that launch the same
     * call finds the codes equal and stops.
     */
    private fun setLocale(localeName: String, checkLanguageState: Int) {
        if (checkLanguageState == 1) {
            return
        }

        if (localeName != currentLanguage) {

            myLocale = Locale(localeName)
            val dm: DisplayMetrics = resources.displayMetrics
            val conf: Configuration = resources.configuration
            conf.locale = myLocale
            resources.updateConfiguration(conf, dm)
            val refresh = Intent(baseContext, SellerActivity::class.java)
            refresh.putExtra("currentLanguage", localeName)
            // Together these flags clear the whole task, so only the relaunched copy with the new
            // configuration remains.
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(refresh)
        }

    }

    private fun initialization() {
        switchCompat = findViewById(R.id.swtCmpt_toggleBtnId)
        sharedPreferences = getSharedPreferences("languageState", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
    }

    /**
     * When the "productDetailsPost" extra is set, selecting the details item fires the navigation
     * listener, and PostFragment is then added here as well. Otherwise the seller list is shown
     * without touching the bar.
     */
    private fun setHomeFragment() {
        if (productDetailsCode == true) {
            selectedItemId = bottomNavigationView.selectedItemId
            if (R.id.navigation_details != selectedItemId) {
                setSelectedItemId(R.id.navigation_details)
                addFragment(PostFragment())
            }
        } else {
            addFragment(SellerFragment())
        }
    }

    private fun getIntentValue() {
        productDetailsCode = intent.getBooleanExtra("productDetailsPost", false)
        postDetailsCode = intent.getBooleanExtra("postDetailsPost", false)
        currentLanguage = intent.getStringExtra("currentLanguage")
    }


    private fun bottomNavigationInit() {
        bottomNavigationView = findViewById(R.id.btm_navigationViewId)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }


    private fun customToolbar() {
        val toolbar: Toolbar? = findViewById(R.id.toolbarId)
        setSupportActionBar(toolbar)
    }


    /**
     * Replacing keeps a single fragment in frameLayoutId, tagged with its class name. No back
     * stack entry is made, so back presses reach onBackPressed rather than popping fragments.
     */
    private fun addFragment(fragment: Fragment) {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.nav_default_pop_enter_anim, R.anim.nav_default_pop_exit_anim)
                .replace(R.id.frameLayoutId, fragment, fragment::class.java.simpleName)
                .commit()
    }

    /**
     * From any other tab, back first returns to home. On home, the first press shows a toast and
     * arms the flag, which a delayed task clears after 2000 ms; only a second press within that
     * window closes the activity.
     */
    override fun onBackPressed() {
        selectedItemId = bottomNavigationView.selectedItemId
        if (R.id.navigation_home != selectedItemId) {
            setSelectedItemId(R.id.navigation_home)
         } else {
            if (doubleBackToExitPressedOnce!!) {
                super.onBackPressed()
                return
            }

            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, getString(R.string.exit_app_text), Toast.LENGTH_SHORT).show()

            Handler().postDelayed(object : Runnable {
                override fun run() {
                    doubleBackToExitPressedOnce = false
                }
            }, 2000)

        }
    }

    private fun setSelectedItemId(id: Int) {
        bottomNavigationView.setSelectedItemId(id)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.buyer_dashboard_menu, menu)
        return true
    }

    /**
     * The dashboard item opens BuyerActivity and finishes this activity, so back does not return
     * here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_buyerDashboardId) {
            startActivity(Intent(this, BuyerActivity::class.java))
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
