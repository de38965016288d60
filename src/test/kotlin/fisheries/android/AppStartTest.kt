/*
 * Robolectric test of app start. The launcher intent must name SplashActivity, whose progress bar
 * is shown, reaches 100 after six seconds of main-looper time and leads to an intent for
 * LoginActivity.
 */
package fisheries.android

import android.content.Intent
import fisheries.android.activity.LoginActivity
import fisheries.android.activity.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView

class AppStartTest : JobTest() {

    @Test
    fun launcherShowsSplashThenOpensLogin() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().visible().get()
        val bar = splash.findViewById<ProgressBar>(R.id.progressbarId)
        assertTrue(bar.isShown)
        // idleFor runs the paused main looper's tasks that fall due within the next six seconds,
        // so time-based work in the splash completes without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(100, bar.progress)
        assertEquals(LoginActivity::class.java.name, startedBy(splash)!!.component!!.className)
    }
}
