/*
 * Uploads unsynchronized service records and then unsynchronized period totals, marking each one
 * synchronized locally after a reply with a positive code. All services are handled before any
 * total, and the first service that fails ends the call with false, so no totals are sent. Each
 * accepted total also writes an AUDIT_DATA_EXPORT line to the NF525 tracing, carrying the period
 * as data_1.
 */
package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.R;
import com.evvador.datas.Service;
import com.evvador.datas.TotalPeriod;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class _TotalPeriodSync {

    public static String TAG = "_TotalPeriodSync";

    /**
     * Returns true only when every pending service and total was accepted, which includes the case
     * where there were none.
     */
    public static boolean send(Context context, MyHttpConnection myHttpConnection, Handler timetableHandler){
        Debug.d(TAG, "send() is called");

        /** SERVICE TIMES **/

        ArrayList<Service> serviceNotSynchronized = MyApplication.getInstance().getDatabase().serviceHelper.getNotSync();

        for(Service currentService : serviceNotSynchronized){
            try{
                JSONObject jsonObjectResponse = myHttpConnection.apiFulleApps(context, "POST", "/ticket_services", currentService.toJSON());

                // A null reply throws here, before the code check, and comes back as false through
                // the NullPointerException branch.
                Debug.d(TAG, jsonObjectResponse.toString());

                // IF CORRECT SEND
                if(jsonObjectResponse.getInt("code") > 0){
                    // SET SYNCHRONIZED
                    MyApplication.getInstance().getDatabase().serviceHelper.updateSynchronized(currentService.getId());
                }
                else{
                    return false;
                }
            } catch (NullPointerException e) {
                Debug.e(TAG, "NullPointerException : " + e.getMessage());

                return false;
            } catch (Exception exception) {
                Debug.e(TAG, "Exception : " + exception.getMessage());

                return false;
            }
        }

        /** PERIOD TOTALS **/

        ArrayList<TotalPeriod> totalPeriodNotSynchronized = MyApplication.getInstance().getDatabase().totalPeriodHelper.get(false, null, null);

        if(timetableHandler != null && !totalPeriodNotSynchronized.isEmpty()){
            timetableHandler.sendMessage(timetableHandler.obtainMessage(11, R.string.synchronize_total_period));
        }

        for(TotalPeriod totalPeriod : totalPeriodNotSynchronized){
            try{
                // Unlike services, a null reply is tested explicitly and treated as a rejection.
                // The local row to mark comes from the reply's object.local_id rather than from
                // totalPeriod.
                JSONObject jsonObjectResponse = myHttpConnection.apiFulleApps(context, "POST", "/total_period", totalPeriod.getParameters(context));

                // IF CORRECT SEND
                if(jsonObjectResponse != null && jsonObjectResponse.getInt("code") > 0){

                    Debug.d(TAG, "response = "+jsonObjectResponse);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("data_1", totalPeriod.getPeriod());

                    // The trace line is built by TracingDatabaseManager.getJsonLine from the event
                    // and the map. It is recorded as a fiscal-law operation before the local row
                    // is marked.
                    MyApplication.getInstance().getTracing().addFiscalLawOperation(context, NF525_Events.AUDIT_DATA_EXPORT, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_DATA_EXPORT, map).toString());

                    // SET SYNCHRONIZED
                    MyApplication.getInstance().getDatabase().totalPeriodHelper.setSync(jsonObjectResponse.getJSONObject("object").getLong("local_id"));
                }
                else
                    return false;
            } catch (JSONException e) {
                // Only JSONException is caught in this loop. Such a failure stops the remaining
                // totals and returns false.
                Debug.e(TAG, e.getMessage());

                return false;
            }
        }

        return true;
    }
}
