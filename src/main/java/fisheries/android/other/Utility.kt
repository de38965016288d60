/*
 * Stateless Android helpers for checking location settings, formatting the current time, opening
 * private preferences, toggling view visibility and showing a styled snackbar. The location check
 * builds its own Play services client and reacts to the result asynchronously, either doing
 * nothing, asking the hosting Activity to show a resolution dialog, or showing a toast. The only
 * shared state is the last formatted date string.
 */
package fisheries.android.other

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.SharedPreferences
import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.snackbar.Snackbar

import fisheries.android.R

import java.text.SimpleDateFormat
import java.util.Date

object Utility {

    /**
     * Overwritten on every currentDate call; nothing else in this object reads it.
     */
    private var date: String? = null
    /**
     * The hosting Activity's onActivityResult receives this request code when the user answers the
     * resolution dialog.
     */
    private const val REQUEST_CHECK_SETTINGS = 100
     fun displayLocationSettingsRequest(context:Context ) {

        val mGoogleApiClient = GoogleApiClient.Builder(context).addApi(LocationServices.API).build()
        // connect() returns before the connection completes, and the settings check below is
        // queued on this same client.
        mGoogleApiClient.connect()

        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Updates are requested every 30000 ms, and never faster than every 10000 ms.
        locationRequest.interval = (30 * 1000).toLong()
        locationRequest.fastestInterval = (10 * 1000).toLong()
        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
        // With this set, the resolution dialog is shown without a "never" option.
        builder.setAlwaysShow(true)

        val result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                val status = result.status
                when (status.statusCode) {
                    // When the settings already satisfy the request, nothing further is done.
                    LocationSettingsStatusCodes.SUCCESS ->{
                    }

                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {

                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(context as Activity, REQUEST_CHECK_SETTINGS)
                        } catch (e: IntentSender.SendIntentException) {
                            Toast.makeText(context,"PendingIntent unable to execute request.",Toast.LENGTH_LONG).show()
                        }

                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
                        // Location settings are inadequate, and cannot be fixed here. Dialog
                        // not created.
                        Toast.makeText(context,"Location settings are inadequate, and cannot be fixed here. Dialog not created.",Toast.LENGTH_LONG).show()
                }
            }
        })
    }


    fun currentDate(pattern : String) : String{
        // Uses the default locale and time zone. For example, "HH:mm" at half past two in the
        // afternoon gives "14:30". A malformed pattern throws IllegalArgumentException.
        date =  SimpleDateFormat(pattern).format(Date())
        return date as String
    }

    fun customPrefs(context: Context, name:String) : SharedPreferences{
        // The same name always maps to the same preferences file, and MODE_PRIVATE keeps it
        // readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun visibilityVisible(view: View){
            view.visibility = View.VISIBLE
    }
    fun visibilityInvisible(view: View){
            // INVISIBLE hides the view but keeps its layout space, while GONE below also frees
            // that space.
            view.visibility = View.INVISIBLE
    }
    fun visibilityGone(view: View){
        view.visibility = View.GONE
    }

    fun snackBar(activity: Activity, view: View,text: CharSequence,backGroundColor: Int, textColor: Int){
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
        // The "ok" action only dismisses the snackbar early; otherwise it stays up for
        // LENGTH_LONG.
        snackbar.setAction(activity.getText(R.string.ok_txt), object : View.OnClickListener {
            override fun onClick(view: View) {
                snackbar.dismiss()
            }
        })
        val snackBarView = snackbar.view
        snackBarView.setBackgroundColor(backGroundColor)
        // Depends on Material's own snackbar_text and snackbar_action ids; the lookup throws if
        // those views are absent.
        val snackbarText: TextView = snackBarView.findViewById(R.id.snackbar_text)
        snackbarText.setTextColor(textColor)
        // The float overload of setTextSize uses sp units, so the message is 14sp and the action
        // 12sp.
        snackbarText.textSize = 14f
        val snackbarAction: TextView = snackBarView.findViewById(R.id.snackbar_action)
        // The action colour is fixed to white, so textColor only affects the message text.
        snackbar.setActionTextColor(Color.WHITE)
        snackbarAction.textSize = 12f
        snackbar.show()
    }

}
