/*
 * Shows a splash screen whose progress bar fills from 0 to 100 over five seconds while the full
 * user list is fetched and the stored user's seller approval is cached. onCreate binds the views
 * first, reads the saved phone number, starts the asynchronous Retrofit request and then styles
 * and animates the bar. The network callback later matches users by phone and writes the flag back
 * to the same "userInfo" preferences.
 */
package fisheries.android.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import fisheries.android.R
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.User
import fisheries.android.other.ProgressBarAnimation
import fisheries.android.other.Utility
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity() {

    private var userPhoneNumber: String? = null
    private var userList: ArrayList<User> = ArrayList()
    private var isApprovedSeller: Boolean? = false

    private lateinit var progressBar: ProgressBar
    private lateinit var progressCountingTv: TextView
    private lateinit var progressBarAnimation: ProgressBarAnimation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // initialization must run before the progress bar helpers, because they touch lateinit
        // views that would throw if unset.
        initialization()
        // The phone number is read before the request starts, so the callback has it to compare
        // against.
        getSharedPrefValue()
        fetchUserDetails()
        setProgressBarColor()
        setProgressing()
        animation()
    }

    private fun getSharedPrefValue() {
        // Falls back to an empty string when no number has been saved.
        userPhoneNumber = Utility.customPrefs(this, "userInfo")
                .getString("userPhoneNumber", "")
    }

    private fun fetchUserDetails() {

        val call: Call<ArrayList<User>> = RetrofitClient.instance.getUserDetails
        call.enqueue(object : Callback<ArrayList<User>> {
            // On failure only a toast is shown, and the stored approval flag keeps whatever value
            // it had before.
            override fun onFailure(call: Call<ArrayList<User>>, t: Throwable) {
                Toast.makeText(this@SplashActivity, t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(
                call: Call<ArrayList<User>>,
                response: Response<ArrayList<User>>
            ) {

                if (response.isSuccessful) {

                    userList = response.body()!!

                    // The loop does not stop at the first match, so if several users share the
                    // number, the last one's approval is what remains in preferences.
                    for (user in userList) {
                        if (user.phone == userPhoneNumber) {
                            isApprovedSeller = user.isApprovedSeller

                            Utility.customPrefs(this@SplashActivity, "userInfo")
                                .edit()
                                .putBoolean("isApprovedSeller", isApprovedSeller!!)
                                .apply()
                        }
                    }
                }
            }
        })
    }

    private fun setProgressBarColor() {
        progressBar.progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
    }

    private fun setProgressing() {
        progressBar.max = 100
        progressBar.scaleY = 3f
    }

    private fun animation() {
        //Animation
        progressBarAnimation =
            ProgressBarAnimation(this, progressBar, progressCountingTv, 0f, 100f)
        // Duration is in milliseconds, so the bar moves from 0 to 100 over five seconds.
        progressBarAnimation.duration = 5000
        progressBar.animation = progressBarAnimation
    }

    private fun initialization() {
        progressBar = findViewById(R.id.progressbarId)
        progressCountingTv = findViewById(R.id.tv_progressCountingId)

    }
}
