package com.evvador.multipos;

import android.content.Context;

import com.evvador.multipos.api.ThemeManager;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the requests of the apps connected to the multipos server that are not tills, such as
 * the customer display apps: "theme" gives the till's look and texts, anything else an invalid
 * data error.
 */
public class APIDispatcher {

    private final Context ctx;

    public APIDispatcher(Context ctx) {
        this.ctx = ctx;
    }

    public JSONObject get(WebSocket connection, JSONObject request) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("request", request);
        if ("theme".equals(request.optString("action"))) {
            response.put("response", new ThemeManager(ctx).get());
        } else {
            response.put("error", new JSONObject().put("code", BroadcastMultiPosClient.ERR_INVALID_DATA).put("message", "ERR_INVALID_DATA"));
        }
        return response;
    }
}
