/*
 * Process-wide singleton that binds to the local PrintService and hands its instance to a
 * listener. startService binds through the application context on first use, or calls the listener
 * at once when mService is already set. The ServiceConnection stores the service taken from the
 * LocalBinder and notifies whichever listener was passed in last. stopService unbinds when a
 * binding exists and drops the singleton, so the next getInstance call builds a fresh manager with
 * no service or listener.
 */
package com.evvador.printing.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.evvador.service.PrintService
import com.evvador.utility.Debug

class PrintServiceManager private constructor() {

    companion object {
        private var mInstance: PrintServiceManager? = null

        const val TAG = "PrintServiceManager"
        fun getInstance(): PrintServiceManager {
            if (mInstance == null) {
                mInstance = PrintServiceManager()
            }
            return mInstance!!
        }

        /** Some Kotlin callers read it as a property. */
        val instance: PrintServiceManager
            @JvmName("instance") get() = getInstance()
    }

    var mService: PrintService? = null
    var serviceIsBound: Boolean = false
    /**
     * Unlike serviceIsBound, this stays true after a successful bindService, so stopService still
     * unbinds after onServiceConnected has reset serviceIsBound.
     */
    private var bindingRegistered: Boolean = false

    private var myServiceListener: MyServiceListener? = null

    interface MyServiceListener {
        fun onServiceResult(printService: PrintService)
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Debug.d(TAG, "PrintService onServiceConnected() is called")
            // Bound to PrintService: cast the IBinder to get the service instance
            val binder =
                service as PrintService.LocalBinder
            mService = binder.service

            // Once connected, startService relies on mService being non-null, not on this flag.
            serviceIsBound = false
            if (myServiceListener != null) {
                myServiceListener!!.onServiceResult(mService!!)
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // With mService null and serviceIsBound false, the next startService calls bindService
            // again.
            mService = null
        }


    }

    fun startService(
        mActivity: Context, myServiceListener: MyServiceListener? = null
    ) {
        this.myServiceListener = myServiceListener
        if (mService == null) {

            // Prevents a second bindService while an earlier bind is still waiting for
            // onServiceConnected.
            if (!serviceIsBound) {
                val app = mActivity.applicationContext
                Debug.traceLog(app, TAG, "start_print_service")
                if(app.bindService(
                    Intent(
                        app,
                        PrintService::class.java
                    ),
                    mConnection,
                    Context.BIND_AUTO_CREATE
                )){
                    serviceIsBound = true
                    bindingRegistered = true
                }
            }

        } else {
            Debug.d(TAG, "onServiceResult")
            // The listener must be non-null here: calling startService without one after the
            // service has connected throws NullPointerException.
            myServiceListener!!.onServiceResult(mService!!)
        }
    }

    fun stopService(mActivity: Context) {
        Debug.d(TAG, "stopPrintingService")
        Debug.traceLog(mActivity.applicationContext, TAG, "stop_print_service")
        if (mService != null || bindingRegistered) {
            try {
                mActivity.applicationContext.unbindService(mConnection)
                Debug.d(TAG, "unbindService")
            } catch (e: Exception) { Debug.e(TAG, "Exception " + e.message) }
        }
        // Dropping the instance discards the stored listener and service reference along with the
        // manager.
        mInstance = null
    }
}
