/*
 * Pushes locally recorded sales data to the server. send uploads closed tickets and then pending
 * fiscal-law records; sendMovements uploads card receipts, then payments, then cashflow rows. Each
 * item is posted on its own and marked synchronized only when its reply carries a positive code.
 * sendMovements checks and sets the static SYNCHRONIZING flag, and both methods clear it on their
 * exit paths.
 */
package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.R;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.FiscalLaw;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class _TicketSync {

    public static String TAG = "_TicketSync";

    private static boolean SYNCHRONIZING = false;

    /**
     * Needs a non-null connection, since none is created here. Returns false at the first ticket
     * that is rejected or throws, leaving later tickets and all fiscal-law records unsent. The
     * fiscal-law stage never changes the result.
     */
    public static boolean send(Context context, MyHttpConnection myHttpConnection, Handler timetableHandler){
        Debug.d(TAG, "send() is called");

        // Selects tickets by the condition " = " plus NoteTicket.CLOSED, sorted by date.
        GetTicketsFilter getTicketsFilter = new GetTicketsFilter(null, null, -1, " = "+NoteTicket.CLOSED, TicketHelper.SORT_BY_DATE, true, 0, 0, 0, null, new int[]{0,0}, 0, GetTicketsFilter.TYPE_ALL);
        List<NoteTicket> allTicketsToSend = MyApplication.getInstance().getDatabase().noteHelper.getAll(getTicketsFilter);

        if(!allTicketsToSend.isEmpty()){

            if(timetableHandler != null)
                timetableHandler.sendMessage(timetableHandler.obtainMessage(11, R.string.synchronize_orders));

            for(NoteTicket noteTicket : allTicketsToSend){

                try{
                    JSONObject jsonObject = noteTicket.toJSON(context);

                    JSONObject jsonObjectResponse;

                    if(Debug.debug)
                        Debug.text(TAG, jsonObject.toString());

                    // The route depends on what toJSON produced: JSON with an id goes to
                    // /tickets/{id}, and JSON without one goes to /tickets.
                    if (jsonObject.has("id")){
                        // EXISTING CLOUD ID
                        jsonObjectResponse = myHttpConnection.apiFulleApps(context, "POST", "/tickets/" + jsonObject.getLong("id"), jsonObject);
                    }
                    else{
                        // NEW CLOUD ID
                        jsonObjectResponse = myHttpConnection.apiFulleApps(context, "POST", "/tickets", jsonObject);
                    }

                    // A null reply is skipped without error, so that ticket stays unsynchronized
                    // and the loop moves on.
                    if(jsonObjectResponse != null){
                        // SERVER RESPONSE
                        if (Debug.debug)
                            Debug.d(TAG, jsonObjectResponse.toString());

                        if(jsonObjectResponse.getInt("code") > 0){
                            // The level is set before the id is checked, so a ticket is marked
                            // synchronized even when the reply's id is 0 or below; only a positive
                            // id is stored as its cloud id.
                            MyApplication.getInstance().getDatabase().noteHelper.updateLevel(noteTicket.idTicket, NoteTicket.SYNCHRONIZED);

                            if(jsonObjectResponse.getLong("id") > 0){
                                noteTicket.cloudId = jsonObjectResponse.getLong("id");
                                MyApplication.getInstance().getDatabase().noteHelper.updateCloudId(noteTicket.idTicket, noteTicket.cloudId);
                            }
                        }
                        else{
                            SYNCHRONIZING = false;
                            return false;
                        }
                    }
                }
                catch(NullPointerException e){
                    Debug.e(TAG, "NullPointerException : " + e.getMessage());

                    SYNCHRONIZING = false;
                    return false;
                }
                catch(Exception e){
                    Debug.e(TAG, "Exception : " + e.getMessage());

                    SYNCHRONIZING = false;
                    return false;
                }
            }
        }

        ArrayList<FiscalLaw> fiscalLaws = MyApplication.getInstance().getDatabase().fiscalLawHelper.getToSync();

        for(FiscalLaw fiscalLaw : fiscalLaws){
            // Each pending record is posted with an empty body to the path of its ticket's cloud
            // id. The reply's object is re-parsed from its text into a Gson JsonObject before it
            // is stored.
            JSONObject jsonObjectResponse=myHttpConnection.apiFulleApps(context,"POST","/tickets_laws/"+fiscalLaw.getIdCloudTicket(),new JsonObject());
            try {
                if(jsonObjectResponse.getInt("code")>0){
                    Gson g = new Gson();
                    JsonObject object=g.fromJson(jsonObjectResponse.getJSONObject("object").toString(),com.google.gson.JsonObject.class);
                    fiscalLaw.setJsonObject(object);
                    MyApplication.getInstance().getDatabase().fiscalLawHelper.updateSync(fiscalLaw);
                }
            } catch (Exception e) {
                // A missing reply or any other failure ends this stage for the remaining records,
                // but send still returns true.
                Debug.e(TAG, "Exception : " + e.getMessage());
                break;
            }
        }

        SYNCHRONIZING = false;

        return true;
    }

    /**
     * Returns false while the flag is set. Returns true without doing anything when a multi-POS
     * client is active. Otherwise it runs card receipts, then paymentHelper.sync, then cashflow
     * rows, in that order.
     */
    public static boolean sendMovements(Context context, MyHttpConnection myHttpConnection, Handler timetableHandler){
        Debug.d(TAG, "sendMovements() is called");

        if(SYNCHRONIZING){
            Debug.d(TAG, "SYNCHRONIZING = true");
            return false;
        }

        if(MultiPosClientService.isMultiposClientActive(context))
            return true;

        SYNCHRONIZING = true;

        if(myHttpConnection == null)
            myHttpConnection = new MyHttpConnection(context);

        if(timetableHandler != null)
            timetableHandler.sendMessage(timetableHandler.obtainMessage(11, R.string.audit_cash_overflow));

        ArrayList<CBReceipt> toSync = MyApplication.getInstance().getDatabase().cbReceiptHelper.getNotSynchronized();
        // One try wraps the whole receipt loop, so a failure skips the remaining receipts but
        // still lets payments and cashflow run. A null or non-positive reply just leaves that
        // receipt unsynchronized.
        try {
            for(CBReceipt cbReceipt : toSync){
                JSONObject jsonObjectResponse = myHttpConnection.apiFulleApps(context, "POST", "/cb_receipts", cbReceipt.toJSON());
                if(jsonObjectResponse != null && jsonObjectResponse.getInt("code") > 0)
                    MyApplication.getInstance().getDatabase().cbReceiptHelper.setSync(cbReceipt.getId(), jsonObjectResponse.getLong("id"));
            }
        }
        catch(Exception e){
            Debug.e(TAG, "Exception : " + e.getMessage());
        }
        MyApplication.getInstance().getDatabase().paymentHelper.sync(myHttpConnection);

        /** CASHFLOW **/

        JSONArray jsonArray = MyApplication.getInstance().getDatabase().serviceCashflowHelper.get();

        for(int i = 0; i < jsonArray.length(); i++){
            try{
                JSONObject jsonObjectResponse = myHttpConnection.apiFulleApps(context, "POST", "/period_cashflow", jsonArray.getJSONObject(i));

                // A null reply throws NullPointerException here, which ends the method with false
                // and leaves later rows unsent. Each row's own id is what marks it synchronized.
                if(jsonObjectResponse.getInt("code") > 0)
                    MyApplication.getInstance().getDatabase().serviceCashflowHelper.updateSynchronized(jsonArray.getJSONObject(i).getLong("id"));
            }
            catch(NullPointerException e){
                Debug.e(TAG, "NullPointerException : " + e.getMessage());

                SYNCHRONIZING = false;
                return false;
            }
            catch(Exception e){
                Debug.e(TAG, "Exception : " + e.getMessage());

                SYNCHRONIZING = false;
                return false;
            }
        }

        SYNCHRONIZING = false;

        return true;
    }
}
