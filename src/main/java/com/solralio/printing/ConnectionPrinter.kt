package com.solralio.printing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import com.evvador.utility.Debug
import com.solralio.peripherals.IDirectPrintListener
import com.solralio.peripherals.IDirectPrintService

class ConnectionPrinter(val context: Context) {
    private val TAG = "ConnectionPrinter"
    private var toPrint: String = ""
    private var mPrintService: IDirectPrintService? = null
    private var isBound = false

    fun bindToDirectPrintService():Boolean {
        Debug.d(TAG, "bindToDirectPrintService() is called");

        // Initialize the intent and use it to bind to DirectPrint service.
        val intent = Intent("com.solralio.intent.action.DIRECT_PRINT")
        intent.addCategory("com.solralio.intent.category.DIRECT_PRINT")

        createExplicitFromImplicitIntent(context, intent)?.let {
            val result = context.bindService(it, serviceConnectionPrinter, Context.BIND_AUTO_CREATE)
            if (result) {
                isBound = true
                return true
            }
        }
        return false
    }

    fun unbindFromDirectPrintService() {
        if (isBound) {
            context.unbindService(serviceConnectionPrinter)
            isBound = false
            mPrintService = null
        }
    }

    /**
     * Bind to a service that handles the custom action via a package
     * name contract. Exactly one service must be able to handle this
     * action.
     *
     * @param context The context where the service is to be handled.
     * @param implicitIntent The custom intent action created by the caller.
     * @return The Intent with the package name set, or null if not exactly
     * one service could handle the intent.
     */
    private fun createExplicitFromImplicitIntent(
            context: Context, implicitIntent: Intent): Intent? {
        // Retrieve all services that can match the given intent.
        val pm: PackageManager = context.getPackageManager()
        val resolveInfo: List<ResolveInfo> = pm.queryIntentServices(implicitIntent, 0)

        // Exactly one service must match.
        if (resolveInfo.size != 1) {
            Log.e(TAG, "createExplicitFromImplicitIntent: Could not find service for intent with " +
                    "action ${implicitIntent.action}.")
            return null
        }
        val serviceInfo: ResolveInfo = resolveInfo[0]

        // Set the discovered package name.
        val packageName: String = serviceInfo.serviceInfo.packageName
        val className: String = serviceInfo.serviceInfo.name
        val component = ComponentName(packageName, className)

        // Create a new intent and use the package name to delegate bind.
        val explicitIntent = Intent(implicitIntent)
        explicitIntent.component = component
        return explicitIntent
    }


    private val serviceConnectionPrinter: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mPrintService = IDirectPrintService.Stub.asInterface(service)
            Log.i(TAG, "onServiceConnected")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.i(TAG, "onServiceDisconnected")
            mPrintService = null
        }
    }

    fun print(callback: IDirectPrintListener.Stub, toPrint: String) {
        Log.i(TAG, "print")
        try {
            if(mPrintService != null){
                mPrintService?.printString(callback, toPrint, null, 0)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    fun printBitmap(callback: IDirectPrintListener.Stub, toPrint: Bitmap) {
        Log.i(TAG, "print")
        try {
            if(mPrintService != null){
                mPrintService?.printBitmap(callback, toPrint, null, 0)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }
}
