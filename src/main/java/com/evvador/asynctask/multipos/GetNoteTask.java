/*
 * Fetches one note ticket by id and reports it through the abstract onSuccess or onError, which a
 * subclass supplies. When this device runs as a multipos client, the request goes as a websocket
 * message to the server, with a progress dialog shown until the reply arrives on the UI thread.
 * Otherwise the note is read from the local shared note table. The blockNote flag given at
 * construction is sent with every server request, and every error path passes an empty message.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.R;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public abstract class GetNoteTask {
    private static final String TAG = "GetNoteTask";
    private ProgressDialog progressDialog;
    private boolean blockNote;

    /**
     * Private so that callers must supply the dialog and blocking flag through the public
     * constructor.
     */
    private GetNoteTask(){}

    public GetNoteTask(ProgressDialog progressDialog, boolean blockNote){
        this.progressDialog = progressDialog;
        this.blockNote = blockNote;
    }

    /**
     * Request body for the server: action "get", type "note", the blocking flag, the logged
     * operator name and the note id; if building fails, the partly filled object is still returned
     * and sent.
     */
    private JsonObject getNote(long id){
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "get");
            jsonObject.addProperty("type", "note");
            jsonObject.addProperty("block_note", blockNote);
            jsonObject.addProperty("n_log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            jsonObject.addProperty("id", id);
        } catch(Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return jsonObject;
    }

    public void launch(Activity ctx, long id){
        if(MultiPosClientService.isMultiposClientActive(ctx)){
            // The dialog passed to the constructor is replaced here by a new one tied to this
            // activity.
            progressDialog = new ProgressDialog(ctx, null);
            progressDialog.withIcon(R.drawable.ic_multipos);
            progressDialog.show();

            WebSocketTask webSocketTask = new WebSocketTask(getNote(id)) {
                @Override
                public void onResponseCallback(JsonObject jsonObject) {
                    // The reply comes from the socket side, so dialog and UI work is moved onto
                    // the activity's UI thread.
                    ctx.runOnUiThread(() -> {
                        // Dismissing is skipped once the activity is destroyed, which keeps a late
                        // reply from touching a dead window.
                        if (!ctx.isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        NoteTicket noteTicket;
                        try {
                            Gson gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            // Only fields marked with @Expose are read; a missing or non-object
                            // "response" throws and ends in onError.
                            noteTicket = gsonBuilder.fromJson(jsonObject.getAsJsonObject("response").toString(), NoteTicket.class);
                            // A note blocked elsewhere is refused unless it is the note already
                            // open in TakeNoteActivity; the alert shows the blocking device name
                            // and operator when known, and closing it reports onError.
                            if(noteTicket.blocked && TakeNoteActivity.NOTE_OPENED != noteTicket.idNote){
                                new MyAlertDialog((noteTicket.blockedDevice != null? noteTicket.blockedDevice.deviceName+" / "+noteTicket.blockedDevice.nLog : null),
                                        ctx.getString(R.string.error_used_note), ctx, () -> {
                                    onError("");
                                    return null;
                                }).show();
                            } else {
                                onSuccess(noteTicket);
                            }
                        } catch (Exception e) {
                            Debug.e(TAG, "Exception "+e.getMessage());
                            onError("");
                        }
                    });
                }
            };
            // Without a client service the request is not sent, and onError runs.
            if(MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), webSocketTask);
            } else {
                progressDialog.dismiss();
                onError("");
            }
        } else {
            // Local path: no dialog is shown and a note absent from the shared note table is
            // reported as an error.
            NoteTicket noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(id);
            if(noteTicket != null){
                onSuccess(noteTicket);
            } else {
                onError("");
            }
        }
    }

    public abstract void onSuccess(NoteTicket noteTicket);
    public abstract void onError(String errorMessage);
}
