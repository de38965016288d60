/*
 * Broadcast receiver that, on each broadcast it receives, reads the active network from
 * ConnectivityManager and reports connected or not connected to the single listener stored in the
 * companion. The companion also offers isConnected for a direct check that needs no broadcast,
 * using the connectivity service obtained from AppController.instance.
 */
package fisheries.android.other

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class ConnectionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // A missing active network counts as not connected, the same rule isConnected applies
        // below.
        val isConnected = activeNetwork != null && activeNetwork.isConnected
        // With no listener set the result is dropped, and since the listener lives in the
        // companion, setting a new one replaces the old one for every receiver instance.
        connectionReceiverListener?.onNetworkConnectionChanged(isConnected)
    }

    interface ConnectionReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        var connectionReceiverListener: ConnectionReceiverListener? = null

        fun isConnected(): Boolean {
            val connectivityManager = AppController.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected
        }
    }
}
