/*
 * Chooses its source on each launch. In multipos client mode it shows the progress dialog and
 * sends a justificatif_cumul get request through the client service. Otherwise it reads the sum
 * from the local justificatifSignatureHelper and calls onSuccess at once.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.dialogs.ProgressDialog;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;

/**
 * The amount already covered by the receipts (justificatifs) of a ticket: asked to the server till
 * when this till is its client, else read here.
 */
public abstract class GetCumulJustificatifTask {

    public final ProgressDialog progressDialog;

    public GetCumulJustificatifTask(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void launch(Activity ctx, String rTicket) {
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            progressDialog.show();
            JsonObject request = new JsonObject();
            request.addProperty("action", "get");
            request.addProperty("type", "justificatif_cumul");
            request.addProperty("r_ticket", rTicket);
            // The service can be null while the mode is on. In that case the dialog shown above is
            // dismissed before onError so it does not stay open.
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), new GetCumulJustificatifWebSocketTask(ctx, this, request));
            } else {
                progressDialog.dismiss();
                onError();
            }
        } else {
            // The local path runs on the calling thread, shows no dialog and never calls onError.
            onSuccess(MyApplication.getInstance().getDatabase().justificatifSignatureHelper.getCumulForTicket(rTicket));
        }
    }

    public abstract void onSuccess(float cumul);

    public abstract void onError();
}
