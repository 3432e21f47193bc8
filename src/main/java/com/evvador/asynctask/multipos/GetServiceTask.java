/*
 * Gets the current service and reports it through the abstract onSuccess or onError. On a multipos
 * client it asks the server over the websocket, showing a progress dialog until the reply is
 * handled on the UI thread. Otherwise it returns the service held by ServiceManager directly.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.R;
import com.evvador.datas.Service;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public abstract class GetServiceTask {
    private static final String TAG = "GetServiceTask";
    private ProgressDialog progressDialog;

    /**
     * Private so that subclasses must go through the constructor that takes the dialog.
     */
    private GetServiceTask(){}

    public GetServiceTask(ProgressDialog progressDialog){
        this.progressDialog = progressDialog;
    }

    /**
     * Request body holding only action "get" and type "service"; no id is needed.
     */
    private JsonObject getService(){
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "get");
            jsonObject.addProperty("type", "service");
        } catch(Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return jsonObject;
    }

    public void launch(Activity ctx){
        if(MultiPosClientService.isMultiposClientActive(ctx)){
            // A fresh dialog bound to this activity replaces the one given to the constructor.
            progressDialog = new ProgressDialog(ctx, null);
            progressDialog.withIcon(R.drawable.ic_multipos);
            progressDialog.show();

            WebSocketTask webSocketTask = new WebSocketTask(getService()) {
                @Override
                public void onResponseCallback(JsonObject jsonObject) {
                    ctx.runOnUiThread(() -> {
                        if (!ctx.isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // A JSON null response means the server has no current service and is
                            // passed on as onSuccess(null), not as an error; if the "response" key
                            // is missing entirely, get returns null, the call throws and the catch
                            // reports onError.
                            if(jsonObject.get("response").isJsonNull()){
                                Debug.d(TAG, "jsonObject.getAsJsonObject(response).isJsonNull()" );
                                onSuccess(null);
                            }else{
                                Service service;
                                Gson gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                // Only @Expose fields are mapped into the Service; a malformed
                                // object throws and becomes onError.
                                service = gsonBuilder.fromJson(jsonObject.getAsJsonObject("response").toString(), Service.class);
                                onSuccess(service);
                            }
                        } catch (Exception e) {
                            Debug.e(TAG, "onResponseCallback Exception "+e.getMessage());
                            onError("");
                        }
                    });
                }
            };
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), webSocketTask);
            } else {
                // The dialog is checked before dismissing here, since no reply callback will ever
                // run to close it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onError("");
            }
        } else {
            // Local path: synchronous, no dialog, and the result may be whatever ServiceManager
            // currently holds, including null.
            onSuccess(ServiceManager.getInstance().getCurrent());
        }
    }

    public abstract void onSuccess(Service service);
    public abstract void onError(String errorMessage);
}
