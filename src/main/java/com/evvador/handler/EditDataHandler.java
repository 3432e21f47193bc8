package com.evvador.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.evvador.dialogs.ProgressDialog;

import org.json.JSONObject;

/**
 * Turns the messages of the data synchronisation (Synchronization.operateNewAPI and the _XxxSync
 * jobs) into calls: 11 a progress text (a string resource), 3 added or updated, 4 deleted, 49 and
 * 47 refused or failed, 2 synchronised, 50 synchronisation failed.
 */
public abstract class EditDataHandler implements Handler.Callback {

    /**
     * The screen and its progress dialog; the callbacks use their own.
     */
    public EditDataHandler(Context ctx, ProgressDialog progressDialog) {
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        JSONObject data = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
        switch (msg.what) {
            case 11:
                onShowMessage((int) msg.obj);
                return true;
            case 2:
                onSynchronized(data);
                return true;
            case 3:
                onAdded(data);
                return true;
            case 4:
                onDeleted(data);
                return true;
            case 47:
            case 49:
                onAddError(data);
                return true;
            case 50:
                onSynchronizeError(data);
                return true;
            default:
                return false;
        }
    }

    public abstract void onShowMessage(int id);

    public abstract void onAdded(JSONObject data);

    public abstract void onAddError(JSONObject error);

    public abstract void onDeleted(JSONObject data);

    public abstract void onSynchronized(JSONObject data);

    public abstract void onSynchronizeError(JSONObject error);
}
