/*
 * Picks its source on each launch. In multipos client mode it sends a get request of type ticket
 * with the id through the client service. Otherwise it reads the ticket from the local noteHelper
 * and reports it through onSuccess or onError.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.datas.NoteTicket;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;

/**
 * Loads a closed ticket: from the server till when this till is its client, else from here.
 */
public abstract class GetTicketTask {

    public void launch(Activity ctx, long idTicket) {
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            JsonObject request = new JsonObject();
            request.addProperty("action", "get");
            request.addProperty("type", "ticket");
            request.addProperty("id", idTicket);
            // When the service is null while the mode is on, nothing is sent and onError is
            // called.
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), new GetTicketTaskWebSocketTask(ctx, this, request));
            } else {
                onError();
            }
        } else {
            // Read on the calling thread, unlike the local path of GetTicketsTask.
            NoteTicket noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(idTicket);
            // A null result means no such ticket here and goes to onError.
            if (noteTicket != null) onSuccess(noteTicket);
            else onError();
        }
    }

    public abstract void onSuccess(NoteTicket noteTicket);

    public abstract void onError();
}
