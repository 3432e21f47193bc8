/*
 * Uploads locally queued notes to /notes in one POST and marks them synchronized using the ids the
 * server returns. A static flag, checked inside the synchronized method, turns away overlapping
 * calls; every exit after it is set clears it again. Whether the server answered is stored in the
 * STOCK_CLOUD_CHECK_NOTE preference.
 */
package com.evvador.http;

import android.content.Context;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

public class _NoteSync {

    public static String TAG = "_NoteSync";

    private static boolean SYNCHRONIZING = false;

    /**
     * Returns true when nothing is queued, in which case no request is made, or when the reply's
     * code is positive. Returns false on an overlapping call, no response, a code of 0 or less, or
     * any exception.
     */
    public static synchronized boolean send(Context context, MyHttpConnection myHttpConnection){
        Debug.d(TAG, "send() is called");

        if(SYNCHRONIZING){
            Debug.d(TAG, "SYNCHRONIZING = true");
            return false;
        }

        SYNCHRONIZING = true;

        if(myHttpConnection == null)
            myHttpConnection = new MyHttpConnection(context, 5);

        try{
            JSONObject jsonArray = MyApplication.getInstance().getDatabase().syncWaitingNoteHelper.get();

            if(jsonArray.getJSONArray("list").length() > 0){

                Debug.d(TAG, "length = "+jsonArray.getJSONArray("list").length());

                JSONObject noteJsonObjectResponse = myHttpConnection.apiFulleApps(context, "POST", "/notes", jsonArray);

                if(noteJsonObjectResponse == null){
                    Debug.e(TAG, "noteJsonObjectResponse == null");
                    LocalPreferenceManager.getInstance(context).putBoolean(LocalPreferenceConstant.STOCK_CLOUD_CHECK_NOTE, false);

                    SYNCHRONIZING = false;
                    return false;
                }

                Debug.d(TAG, "noteJsonObjectResponse != null");

                // Any non-null reply records true before the code is checked, so a rejected upload
                // still counts as the server having answered.
                LocalPreferenceManager.getInstance(context).putBoolean(LocalPreferenceConstant.STOCK_CLOUD_CHECK_NOTE, true);

                Debug.d(TAG, noteJsonObjectResponse.toString());

                if(noteJsonObjectResponse.getInt("code") > 0){
                    // The ids value is handed to the helper as one string, exactly as received.
                    MyApplication.getInstance().getDatabase().syncWaitingNoteHelper.setSynchronized(noteJsonObjectResponse.getString("ids"));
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

        SYNCHRONIZING = false;

        Debug.d(TAG, "return true");

        return true;
    }
}
