/*
 * Downloads product categories from /product_categories in pages of 20 and rebuilds the local
 * category table from them. The stored LAST_CHECK_CATEGORIES value, empty if unset, is sent as
 * last_check along with the paging offsets. Each page's entries are inserted one at a time through
 * postSyncCategoryProduct. A null reply or bad JSON sends handler message 50 and stops paging;
 * otherwise the handler gets message 2 with the last response.
 */
package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class _ProductCategorySync {

    public static String TYPE = "categories";

    public static String TAG = "_ProductCategorySync";

    public static void get(Context context, MyHttpConnection myHttpConnection, Handler timetableHandler) {
        Debug.d(TAG, "get() is called");

        // FIND THE LAST CHECK OF PRODUCT CATEGORIES
        String lastCheck = String.valueOf(LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.LAST_CHECK_CATEGORIES, ""));

        Debug.d(TAG, "lastCheck = "+lastCheck);

        // SET PARAMETERS
        JSONObject jsonParams = new JSONObject();

        // A failure here is only logged, and the requests still go out with whatever keys were
        // set.
        try{
            jsonParams.put("new_version", 1);
            jsonParams.put("last_check", lastCheck);
        }catch (JSONException e){
            Debug.e(TAG, "JSONException");
        }

        JSONObject jsonObjectResponse = new JSONObject();

        try{
            int indexLimit = 0;

            // Offsets go 0, 20, 40 and so on. If the server returns 20, 20 and then 5 entries, a
            // fourth request from 60 must come back with an empty list before the loop stops.
            do{
                jsonParams.put("limit_from", indexLimit);
                jsonParams.put("limit_to", 20);

                indexLimit += 20;

                // NEW REQUEST
                jsonObjectResponse = myHttpConnection.apiFulleApps(context, "GET", "/product_categories", jsonParams);

                if(jsonObjectResponse == null){
                    if(timetableHandler != null)
                        timetableHandler.sendMessage(timetableHandler.obtainMessage(50, jsonObjectResponse));
                    return;
                }

                // indexLimit has already been advanced, so 20 marks the first page. Clearing only
                // after a non-null reply keeps the old categories when that first request goes
                // unanswered.
                if(indexLimit == 20)
                    MyApplication.getInstance().getDatabase().productCategoryHelper.remove();

                // INSERT DATA TO SQLITE DATABASE
                postSyncCategoryProduct(jsonObjectResponse);
            } while(jsonObjectResponse.getJSONArray("list").length() > 0);
        } catch (JSONException jsonException) {
            Debug.e(TAG, "JSONException "+jsonException.getMessage());
            if(timetableHandler != null)
                timetableHandler.sendMessage(timetableHandler.obtainMessage(50, null));
            return;
        }

        if(timetableHandler != null){
            Debug.d(TAG, "END_SYNCHRONIZATION_PROCEDURE");

            timetableHandler.sendMessage(timetableHandler.obtainMessage(2, jsonObjectResponse));
        }
    }

    /**
     * Throws JSONException if list is missing or an entry is not an object. Entries before that
     * point stay inserted.
     */
    public static void postSyncCategoryProduct(JSONObject jsonObjectResponse) throws JSONException {
        // GET LIST OF CATEGORIES
        JSONArray categoriesList = jsonObjectResponse.getJSONArray("list");

        Debug.d(TAG, "postSyncCategoryProduct = "+categoriesList.length());

        for (int i = 0; i < categoriesList.length(); i++) {

            JSONObject jsonObject = categoriesList.getJSONObject(i);

            // INSERT TO LOCAL CATEGORIES
            MyApplication.getInstance().getDatabase().productCategoryHelper.insertCategory(jsonObject);
        }
    }
}
