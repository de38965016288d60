/*
 * Robolectric tests of the account flows: the splash, registration, login, a stored login and the
 * language switch on three screens. They rely on the JobTest base for the app, the server stub,
 * logIn, waitUntil, startedBy and latestToast, and they read the userInfo and languageState shared
 * preferences directly. Robolectric does not launch the intents a screen starts, so the tests
 * fetch them with startedBy and build the next screen by hand. Screens that reopen themselves in
 * the stored language go through open, which builds the reopened copy.
 */
package fisheries.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import fisheries.android.activity.BuyerActivity
import fisheries.android.activity.LoginActivity
import fisheries.android.activity.RegistrationActivity
import fisheries.android.activity.SellerActivity
import fisheries.android.activity.SplashActivity
import fisheries.android.apiClass.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AccountJobsTest : JobTest() {
    /**
     * Mode 0 is Context.MODE_PRIVATE; the getter fetches the preferences anew on every use, so it
     * sees writes made after the test began.
     */
    private val userInfo get() = app.getSharedPreferences("userInfo", 0)
    /**
     * Reads -1 when no language is stored; the switch tests expect 1 after switching to Bangla and
     * 0 after switching back.
     */
    private val language get() = app.getSharedPreferences("languageState", 0).getInt("value", -1)

    /** Starts [cls] as the app does; it reopens itself in the stored language, which is returned. */
    private fun <T : Activity> open(cls: Class<T>): T {
        // The first build only reopens itself; next picks the intent it started for the same
        // class, and the second build is made visible so isShown checks work.
        val first = Robolectric.buildActivity(cls, Intent(app, cls)).setup().get()
        return Robolectric.buildActivity(cls, first.next(cls)).setup().visible().get()
    }

    /**
     * Calls startedBy(this) again and again until it returns null or an intent for cls turns up;
     * if none does, first throws NoSuchElementException.
     */
    private fun Activity.next(cls: Class<*>) = generateSequence { startedBy(this) }.first { it.component?.className == cls.name }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Buttons are TextViews, so tap serves both the text links and the buttons.
     */
    private fun Activity.tap(id: Int) = findViewById<TextView>(id).performClick()

    @Test
    fun splashStoresApprovedSellerFlagOfStoredPhone() {
        logIn("01711111111", false)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The wait passes only once SplashActivity has written true under isApprovedSeller for the
        // stored phone.
        waitUntil("the flag from the user list") { userInfo.getBoolean("isApprovedSeller", false) }
    }

    @Test
    fun registrationFromLoginLinkRegistersAndOpensLogin() {
        val login = open(LoginActivity::class.java)
        // The registration link on the login screen starts RegistrationActivity, which is built by
        // hand from that intent.
        login.tap(R.id.tv_registrationHereId)
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java, login.next(RegistrationActivity::class.java)).setup().visible().get()
        val spinner = reg.findViewById<Spinner>(R.id.spinner_poListId)
        // A count of 4 is the placeholder plus the three POs the stub serves here.
        waitUntil("the PO list") { spinner.count == 4 }
        // Passing false selects without animation; idling the main looper then delivers the
        // selection to the spinner's listener, so the PO is chosen before the form is sent.
        spinner.setSelection(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        reg.type(R.id.et_nameId, "Nasir Ahmed")
        // Typed with the +88 country prefix; the final assertion expects the stored phone without
        // it.
        reg.type(R.id.et_phoneNumberId, "+8801744444444")
        reg.type(R.id.et_passwordId, "654321")
        reg.type(R.id.et_confirmPasswordId, "654321")
        reg.tap(R.id.btn_registrationId)
        waitUntil("LoginActivity") { startedBy(reg)?.component?.className == LoginActivity::class.java.name }
        // last() takes the newest user, expected to be the one just registered, with poId 1 from
        // the first real spinner entry.
        val user = RetrofitClient.instance.getUserDetails.execute().body()!!.last()
        assertEquals("01744444444" to 1, user.phone to user.poId)
    }

    @Test
    fun registrationMistakesShowTheirMessages() {
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java).setup().visible().get()
        val button = reg.findViewById<Button>(R.id.btn_registrationId)
        // Each field in the code's order: the message of the first empty or wrong field shows.
        fun check(message: Int) { button.performClick(); assertEquals(reg.getString(message), latestToast()) }
        // With every field empty, the name message comes first.
        check(R.string.enter_name_toast_txt)
        reg.type(R.id.et_nameId, "Nasir")
        check(R.string.enter_phone_number_toast_txt)
        // Five digits fail the phone check that the eleven-digit number below passes.
        reg.type(R.id.et_phoneNumberId, "12345")
        check(R.string.enter_valid_phone_number_toast_txt)
        reg.type(R.id.et_phoneNumberId, "01711111111")
        check(R.string.enter_password_toast_txt)
        // Three characters fail the six-character password rule.
        reg.type(R.id.et_passwordId, "123")
        check(R.string.enter_6_digit_password_toast_txt)
        reg.type(R.id.et_passwordId, "123456")
        check(R.string.enter_confirm_password_toast_txt)
        // Differs from the password in its last digit, so only the mismatch message can show.
        reg.type(R.id.et_confirmPasswordId, "123457")
        check(R.string.enter_same_confirm_password_toast_txt)
        reg.type(R.id.et_confirmPasswordId, "123456")
        button.performClick()
        // 01711111111 is already registered on the stub, so the server refuses it, and the button
        // must be usable again afterwards.
        waitUntil("the server's answer") { latestToast() == "This phone number is already registered" }
        assertTrue(button.isEnabled)
        reg.tap(R.id.tv_loginHereId)
        reg.next(LoginActivity::class.java)
        // Leaving through the login link finishes the registration screen as well as starting
        // LoginActivity.
        assertTrue(reg.isFinishing)
    }

    @Test
    fun registrationAnswersOtherThanTheExpectedGiveTheButtonBack() {
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java).setup().visible().get()
        val button = reg.findViewById<Button>(R.id.btn_registrationId)
        reg.type(R.id.et_nameId, "Nasir")
        reg.type(R.id.et_phoneNumberId, "01744444444")
        reg.type(R.id.et_passwordId, "654321")
        reg.type(R.id.et_confirmPasswordId, "654321")
        // Both a 204 with no body and a 500 must re-enable the button and toast the HTTP reason
        // phrase.
        for ((status, message) in listOf(204 to "No Content", 500 to "Internal Server Error")) {
            // force makes the stub answer this route with the given status, plus a body when one
            // is passed.
            stub!!.force("POST /api/registration", status)
            button.performClick()
            waitUntil("the $status answer") { button.isEnabled }
            assertEquals(message, latestToast())
        }
    }

    @Test
    fun registrationPoListKeepsToUsablePosAndSurvivesRecreation() {
        // Of the three entries only the first has both an id and a name; the spinner must leave
        // the other two out.
        stub!!.force("GET /api/po/list", 200, """[{"id": 1, "name": "Baradi PO"}, {"id": 2}, {"name": "Mongla Port PO"}]""")
        val controller = Robolectric.buildActivity(RegistrationActivity::class.java).setup().visible()
        fun spinner() = controller.get().findViewById<Spinner>(R.id.spinner_poListId)
        // 2 is the placeholder plus the single usable PO.
        waitUntil("the PO list") { spinner().count == 2 }
        spinner().setSelection(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        // Position 1, the first real entry, gives poId 1.
        assertEquals(1, controller.get().poId)
        // recreate rebuilds the activity as on a configuration change; the new instance must load
        // the list again.
        controller.recreate()
        waitUntil("the PO list again") { spinner().count == 2 }
        // With the list call failing, a fresh screen keeps only the placeholder, a count of 1.
        stub!!.force("GET /api/po/list", 500)
        val again = Robolectric.buildActivity(RegistrationActivity::class.java).setup().visible().get()
        val placeholderOnly = again.findViewById<Spinner>(R.id.spinner_poListId)
        waitUntil("the placeholder") { placeholderOnly.count == 1 }
    }

    @Test
    fun loginStoresUserAndOpensBuyerScreen() {
        val login = open(LoginActivity::class.java)
        login.type(R.id.et_phoneNumberId, "01711111111")
        login.type(R.id.et_passwordId, "123456")
        // The stub accepts this phone with the password 123456.
        login.tap(R.id.btn_loginId)
        waitUntil("BuyerActivity") { startedBy(login)?.component?.className == BuyerActivity::class.java.name }
        assertEquals("01711111111", userInfo.getString("userPhoneNumber", null))
        // The login must also store the seller-approval flag, which the stub reports as true for
        // this phone.
        assertTrue(userInfo.getBoolean("isApprovedSeller", false))
    }

    @Test
    fun loginMistakesShowTheirMessages() {
        val login = open(LoginActivity::class.java)
        val button = login.findViewById<Button>(R.id.btn_loginId)
        fun check(message: String) { button.performClick(); assertEquals(message, latestToast()) }
        check(login.getString(R.string.enter_phone_number_toast_txt))
        login.type(R.id.et_phoneNumberId, "12345")
        check(login.getString(R.string.enter_valid_phone_number_toast_txt))
        login.type(R.id.et_phoneNumberId, "01711111111")
        check(login.getString(R.string.enter_password_toast_txt))
        // A wrong password for a known phone; the button comes back once the answer arrives.
        login.type(R.id.et_passwordId, "000000")
        button.performClick()
        waitUntil("the wrong password answer") { button.isEnabled }
        assertEquals("Wrong password", latestToast())
        // The password stays typed; only the phone changes, to one the stub does not know.
        login.type(R.id.et_phoneNumberId, "01799999999")
        button.performClick()
        waitUntil("the unknown phone answer") { button.isEnabled }
        assertEquals("No user with this phone number", latestToast())
    }

    @Test
    fun storedPhoneGoesStraightToBuyerScreen() {
        // A stored phone alone must skip the login form.
        logIn("01822222222", false)
        fun started(intent: Intent) = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
            .let { screen -> generateSequence { startedBy(screen) }.toList() }
        // The screen reopens itself in the stored language; only one of the two opens the buyer screen.
        val first = started(Intent(app, LoginActivity::class.java))
        // first holds one reopen intent for LoginActivity; the reopened screen's intents are added
        // to the list.
        val all = first + started(first.single { it.component?.className == LoginActivity::class.java.name })
        val buyers = all.filter { it.component?.className == BuyerActivity::class.java.name }
        // Exactly one intent across both screens opens BuyerActivity, and it carries the stored
        // phone under buyerPhoneNumber.
        assertEquals(listOf("01822222222"), buyers.map { it.getStringExtra("buyerPhoneNumber") })
    }

    /**
     * Checks a screen's text in English, switches to Bangla and back, and after each switch checks
     * both the stored language value and the text of the screen the switch reopens; visible picks
     * which text to compare.
     */
    private fun <T : Activity> switchesLanguage(cls: Class<T>, switchId: Int, visible: (T) -> CharSequence, english: String, bangla: String) {
        val screen = open(cls)
        assertEquals(english, visible(screen).toString())
        screen.findViewById<SwitchCompat>(switchId).performClick()
        // The switch stores 1 under value in languageState before the screen reopens.
        assertEquals(1, language)
        val bn = Robolectric.buildActivity(cls, screen.next(cls)).setup().visible().get()
        assertEquals(bangla, visible(bn).toString())
        // A fresh open reads the stored language, so it shows the Bangla text as well.
        assertEquals(bangla, visible(open(cls)).toString())
        val again = open(cls)
        again.findViewById<SwitchCompat>(switchId).performClick()
        assertEquals(0, language)
        // The reopened copy after switching back must show English again.
        assertEquals(english, visible(Robolectric.buildActivity(cls, again.next(cls)).setup().visible().get()).toString())
    }

    @Test
    fun languageSwitchOnLoginScreen() = switchesLanguage(LoginActivity::class.java, R.id.switchCompatId,
        { it.findViewById<Button>(R.id.btn_loginId).text }, "Login", "লগইন")

    @Test
    fun languageSwitchOnBuyerScreen() = switchesLanguage(BuyerActivity::class.java, R.id.swtCmpt_toggleBtnId,
        { it.findViewById<BottomNavigationView>(R.id.btm_navigationViewId).menu.findItem(R.id.navigation_home).title!! }, "Home", "হোম")

    @Test
    fun languageSwitchOnSellerScreen() {
        // Unlike the login and buyer screens above, the seller screen is opened only after logIn.
        logIn("01711111111", true)
        switchesLanguage(SellerActivity::class.java, R.id.swtCmpt_toggleBtnId,
            { it.findViewById<BottomNavigationView>(R.id.btm_navigationViewId).menu.findItem(R.id.navigation_home).title!! }, "Sample fish", "নমুনা মাছ")
    }
}
