/*
 * Saves a batch of room-plan elements for one room on the server. It posts the JSON of each form
 * view under "elements" and reports a positive response through the abstract onSuccess. execute
 * shows a progress dialog, then passes doInBackground, onPostExecute and a throwable handler to
 * Observable.fromCallable. The throwable handler dismisses the dialog and shows a sync-error
 * toast. Non-positive codes become toasts, and the subclass is not called for them.
 */
package com.evvador.asynctask.room_plans;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.ConstanceError;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import room.components.FormView;

public abstract class AddRoomPlanElementTask{
    public static final String TAG = "AddRoomPlanElementTask";
    private final Context ctx;
    private final long idRoom;
    private ProgressDialog progressDialog;
    private final ArrayList<FormView> formViews;

    public AddRoomPlanElementTask(Context ctx, long idRoom, ArrayList<FormView> formViews){
        Debug.d(TAG, "AddRoomPlanTask is called");
        this.idRoom = idRoom;
        this.formViews = formViews;
        this.ctx = ctx;
    }

    public void execute(){
        Debug.d(TAG, "execute() is called");
        progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
        progressDialog.show();
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable "+ throwable.getMessage());
            if(progressDialog != null) progressDialog.dismiss();
            Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
            return null;
        });
    }

    /**
     * The elements are written in the list's order, giving for example {"elements":[a,b]} for two
     * views. The request is sent as POST to "/room_elements/" followed by idRoom. Any exception is
     * logged and turned into null, so it does not reach the throwable handler in execute.
     */
    protected JSONObject doInBackground() {
        Debug.d(TAG, "doInBackground() send is called");
        try {
            JSONArray elements = new JSONArray();
            for(FormView formView: formViews){
                elements.put(formView.getJSON());
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("elements", elements);
            MyHttpConnection connection = new MyHttpConnection(ctx);
            return connection.apiFulleApps(ctx, "POST", "/room_elements/"+ idRoom, jsonObject);
        } catch (Exception e) {
            Debug.e(TAG,"Exception "+ e.getMessage());
            return null;
        }
    }

    protected Unit onPostExecute(JSONObject resultData) {
        Debug.d(TAG, "onPostExecute() is called");
        if(progressDialog != null) progressDialog.dismiss();
        // A null result, from a failed request or a caught exception, only dismisses the dialog,
        // with no toast and no callback.
        if(resultData != null) {
            Debug.d(TAG, resultData.toString());
            try {
                // A positive code means success. CODE_ERR_REFERENCE_USED gets the table-in-use
                // message, and any other non-positive code gets the retry message. A missing
                // "code", or a JSONException thrown by onSuccess, is only printed.
                if(resultData.getInt("code") > 0) {
                    onSuccess(resultData);
                } else {
                    if (resultData.getInt("code") == ConstanceError.CODE_ERR_REFERENCE_USED) {
                        Toast.makeText(ctx, ctx.getString(R.string.error_used_table), Toast.LENGTH_LONG).show();
                    } else Toast.makeText(ctx, ctx.getString(R.string.error_retry), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public abstract void onSuccess(JSONObject jsonObject) throws JSONException;
}
