/*
 * Sends app-wide user properties and named events to Firebase Analytics. initialize sets the app
 * name and a business-activity name as user properties. It caches that name in activityName, so
 * the lookup runs only while the cache is null. addCustomAnalytic logs an event named after its
 * contentType argument, with its name argument in a "name" parameter. The string constants sit
 * alongside as fixed names.
 */
package com.evvador.utility

import android.content.Context
import android.os.Bundle
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsManager {
    const val TAG = "AnalyticsManager"
    const val EURESTO_AR: String = "euresto.ar"
    const val ANALYTIC_PRINT_A4: String = "print_a4"
    const val BUTTON: String = "button"
    const val NOTE_STATISTICS: String = "note_statistics"
    const val PRINTER: String = "printer"
    const val CASH_DRAWER: String = "cash_drawer"
    const val CB_RECEIPT: String = "cb_receipt"
    const val SCALES: String = "scales"
    const val MULTIPOS: String = "multipos"
    const val ROOM_PLAN_IMPORT: String = "room_plan_import"
    const val ROOM_PLAN_EXPORT: String = "room_plan_export"
    const val ROOM_PLAN_NOTE: String = "room_plan_note"
    const val COVID: String = "covid"
    const val BOOKING_AFFECT: String = "booking_affect"
    const val CLIENT_ACCOUNT: String = "client_account"
    const val MANUAL_KITCHEN_LEVEL: String = "manual_kitchen_level"
    const val GENERAL_SYNCHRONISATION: String = "general_synchronisation"
    const val PING_MANAGER: String = "ping_manager"
    const val ANALYTIC_TRANSFER_NOTE: String = "note_transfer"




    /**
     * Public and mutable; null means not yet looked up, and a lookup that returns null is retried
     * on the next initialize.
     */
    var activityName: String? = null



    /**
     * A null context makes this a no-op.
     */
    fun initialize(ctx: Context?) {
        if (ctx == null) return
        Debug.d(TAG, "initialize() is called")
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
        mFirebaseAnalytics.setUserProperty("app_name", ctx.getString(R.string.app_name))
        if (activityName == null) {
            activityName = Tools.getActivityName(ctx, MerchantAccount.getInstance().idActivity)
        }
        // Copied into a local val because a mutable object property cannot be smart-cast to
        // non-null.
        val currentActivityName = activityName
        if (currentActivityName != null) {
            mFirebaseAnalytics.setUserProperty("app_activity", currentActivityName)
        }
    }

    /**
     * Any null argument skips logging silently, and exceptions are logged and swallowed, so an
     * analytics failure never reaches the caller.
     */
    fun addCustomAnalytic(ctx: Context?, name: String?, contentType: String?) {
        if (ctx == null || name == null || contentType == null) return
        Debug.d(TAG, "addCustomAnalytic() is called")
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
            val parameters = Bundle()
            parameters.putString("name", name)
            // contentType is the Firebase event name: addCustomAnalytic(ctx, PRINTER, BUTTON) logs
            // event "button" with name = "printer".
            mFirebaseAnalytics.logEvent(contentType, parameters)
        } catch (exception: Exception) {
            Debug.e(TAG, "Exception " + exception.message)
        }
    }
}
