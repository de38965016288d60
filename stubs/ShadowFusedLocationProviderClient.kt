// ShadowFusedLocationProviderClient: a stand-in for the device's GPS / Play services location, which
// does not exist under Robolectric. A Robolectric shadow of FusedLocationProviderClient: when the
// app asks for location updates, it hands the app's LocationCallback one position, [location], on
// the looper the app named (the main looper when none), as Play services would, and keeps the
// callback in [callbacks] until the app removes its updates. Tests use it with
// @Config(shadows = [ShadowFusedLocationProviderClient::class],
//         instrumentedPackages = ["com.google.android.gms.location"])
// The address for that position comes from ShadowDeviceGeocoder below (listed in the same shadows):
// Robolectric's own ShadowGeocoder keeps its addresses per Geocoder instance, and the app makes its
// Geocoder itself, out of a test's reach, so this one answers every Geocoder with [addresses].
package fisheries.stub

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FusedLocationProviderClient::class)
class ShadowFusedLocationProviderClient {

    @Implementation
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        callbacks += callback
        Handler(looper ?: Looper.getMainLooper()).post {
            callback.onLocationResult(LocationResult.create(listOf(location)))
        }
        return Tasks.forResult(null)
    }

    @Implementation
    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        callbacks -= callback
        return Tasks.forResult(null)
    }

    companion object {
        /** The callbacks the app asked updates for and has not removed yet. */
        @JvmStatic
        val callbacks = ArrayList<LocationCallback>()

        /** The device's position (Dhaka by default). */
        @JvmStatic
        var location = Location("fused").apply {
            latitude = 23.8103
            longitude = 90.4125
        }
    }
}

@Implements(Geocoder::class)
class ShadowDeviceGeocoder {

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        addresses.take(maxResults)

    companion object {
        /** What the geocoding service knows for the device's position (nothing by default). */
        @JvmStatic
        var addresses: List<Address> = emptyList()
    }
}
