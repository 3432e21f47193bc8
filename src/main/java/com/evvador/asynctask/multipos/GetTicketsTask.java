/*
 * Picks its source on each launch. In multipos client mode it sends a tickets get request carrying
 * the serialized filter through the client service. Otherwise it runs the local noteHelper query
 * through Observable and reports through onSuccess or onError.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.NoteTicket;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.MyApplication;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Loads the closed tickets the filter selects: from the server till when this till is its client,
 * else from here, off the main thread.
 */
public abstract class GetTicketsTask {

    public void launch(Activity ctx, GetTicketsFilter filter) {
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            JsonObject request = new JsonObject();
            request.addProperty("action", "get");
            request.addProperty("type", "tickets");
            // Only the filter's fields marked with Gson's @Expose annotation go into "filters",
            // and the rest are left out of the request.
            request.add("filters", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(filter));
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), new GetTicketsTaskWebSocketTask(ctx, this, request));
            } else {
                // When the service is null while the mode is on, nothing is sent and onError is
                // called at once.
                onError();
            }
        } else {
            // Uses the overload with an error callback, so a getAll that throws ends in onError
            // instead of being lost.
            Observable.Companion.fromCallable(
                    () -> MyApplication.getInstance().getDatabase().noteHelper.getAll(filter),
                    tickets -> {
                        onSuccess(tickets);
                        return Unit.INSTANCE;
                    },
                    throwable -> {
                        onError();
                        return Unit.INSTANCE;
                    });
        }
    }

    public abstract void onSuccess(ArrayList<NoteTicket> result);

    public abstract void onError();
}
