package fisheries.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import fisheries.android.other.ConnectionReceiver
import fisheries.stub.StubServer
import java.net.URL
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/**
 * Ground of the job tests: the stub server from a clean state for each test, the provider that
 * Android would create at start, and the main looper run until the app's callbacks have come.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {
    /** The stub server of this test; null under -Dfisheries.externalStub=true. */
    protected var stub: StubServer? = null
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startStub() {
        // Retrofit hands its callbacks to the main looper, as on a device, only on a "Dalvik" VM.
        System.setProperty("java.vm.name", "Dalvik")
        // -Dfisheries.externalStub=true leaves the answers to a stub server started by hand (README).
        if (!java.lang.Boolean.getBoolean("fisheries.externalStub")) {
            stub = StubServer(URL(System.getProperty("fisheries.baseUrl")).port).start()
        }
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stopStub() {
        stub?.stop()
    }

    /** Runs the main looper until [done] holds, as the app's network callbacks arrive. */
    protected fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Stores a logged-in user as LoginActivity does. */
    protected fun logIn(phone: String, approvedSeller: Boolean) {
        app.getSharedPreferences("userInfo", 0).edit()
            .putString("userPhoneNumber", phone).putBoolean("isApprovedSeller", approvedSeller).commit()
    }

    /** Android's connectivity change, sent as the system sends it. */
    protected fun setConnected(connected: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val info = ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true,
            if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        )
        shadowOf(manager).setActiveNetworkInfo(info)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** How many ConnectionReceivers are registered for connectivity changes. */
    protected fun connectionReceivers() = shadowOf(app).registeredReceivers
        .count { it.broadcastReceiver is ConnectionReceiver && it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }

    protected fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    protected fun startedBy(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    protected fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
