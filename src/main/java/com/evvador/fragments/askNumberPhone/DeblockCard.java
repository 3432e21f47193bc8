package com.evvador.fragments.askNumberPhone;

import android.app.Activity;

import com.evvador.datas.clients.Client;
import com.evvador.dialogs.ClientNumberManagement;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import kotlin.Unit;

/**
 * Unblocks a client's card: the client is sent back unarchived (POST /clients, action UPDATE,
 * archive 0), the opposite of blocking a card without a number. Run by the dialog off the main
 * thread, the result going to onPostExecute.
 */
public class DeblockCard {

    private static final String TAG = "DeblockCard";
    private final Activity ctx;
    private final Client client;
    private final ClientNumberManagement mainWindow;

    public DeblockCard(Activity ctx, Client client, ClientNumberManagement mainWindow) {
        this.ctx = ctx;
        this.client = client;
        this.mainWindow = mainWindow;
    }

    /**
     * The client unarchived when the server takes it (code above 0), else null.
     */
    public Client doInBackground() {
        try {
            JSONObject send = new JSONObject();
            JSONObject fields = client.toJSON();
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                send.put(key, fields.get(key));
            }
            send.put("action", "UPDATE");
            send.put("archive", 0);
            JSONObject response = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/clients", send);
            if (response != null && response.getInt("code") > 0) {
                client.setArchive(0);
                return client;
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        return null;
    }

    public Unit onPostExecute(Client result) {
        mainWindow.getProgressDialog().hide();
        if (result != null) {
            mainWindow.onDeblock(result);
        } else {
            mainWindow.onCancel();
        }
        return Unit.INSTANCE;
    }
}
