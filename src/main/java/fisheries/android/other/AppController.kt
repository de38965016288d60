/*
 * Application subclass that stores itself as a process-wide instance in onCreate and hands a
 * connectivity listener to ConnectionReceiver's shared slot.
 */
package fisheries.android.other

import android.app.Application

class AppController : Application() {

    companion object {

        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        @get:Synchronized
        lateinit var instance: AppController
    }

    override fun onCreate() {
        super.onCreate()
        AppController.instance = this

    }

    fun setConnectionReceiver(listener: ConnectionReceiver.ConnectionReceiverListener) {
        ConnectionReceiver.connectionReceiverListener = listener
    }


}
