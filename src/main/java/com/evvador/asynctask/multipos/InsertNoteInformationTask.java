/*
 * Saves the information fields of a note ticket and reports the saved ticket through the abstract
 * onSuccess or onError. On a multipos client the ticket is serialized (@Expose fields only) into
 * an "add note" message and sent to the server, and the ticket in the reply is passed to
 * onSuccess. Otherwise the ticket is written to the local note or shared note table according to
 * its level, a running server service is asked to dispatch all notes, and the same ticket object
 * is reported.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public abstract class InsertNoteInformationTask {
    private static final String TAG = "InsertNoteInformationTask";
    private ProgressDialog progressDialog;

    /**
     * Private so that a dialog must be supplied; the client path shows and dismisses it without a
     * null check.
     */
    private InsertNoteInformationTask(){}

    public InsertNoteInformationTask(ProgressDialog progressDialog){
        this.progressDialog = progressDialog;
    }

    public JsonObject getSaveNote(NoteTicket noteTicket){
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "add");
            jsonObject.addProperty("type", "note");
            // The "informations" flag of 1 marks the add request as an information update of an
            // existing note, and the full note is nested under "note".
            jsonObject.addProperty("informations", 1);
            jsonObject.addProperty("n_log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            jsonObject.add("note", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(noteTicket).getAsJsonObject());
        } catch(Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return jsonObject;
    }

    public void launch(Activity ctx, NoteTicket noteTicket){
        Debug.d(TAG, "launch() is called");
        if(MultiPosClientService.isMultiposClientActive(ctx)) {
            // Unlike the other tasks, the dialog given to the constructor is reused here, with its
            // title cleared, instead of a new one being created.
            progressDialog.setTitle(null);
            progressDialog.withIcon(R.drawable.ic_multipos);
            progressDialog.show();

            WebSocketTask webSocketTask = new WebSocketTask(getSaveNote(noteTicket)) {
                @Override
                public void onResponseCallback(JsonObject jsonObject) {
                    ctx.runOnUiThread(() -> {
                        // The dialog is closed only while the activity still exists; the result is
                        // handled either way.
                        if (!ctx.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        try {
                            Debug.d(TAG, jsonObject.toString());
                            Gson gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            NoteTicket ticket = gsonBuilder.fromJson(jsonObject.getAsJsonObject("response").toString(), NoteTicket.class);
                            // A null ticket from the reply is an error, and a missing or
                            // non-object "response" throws into the catch, which also reports
                            // onError.
                            if (ticket != null) {
                                Debug.d(TAG, jsonObject.getAsJsonObject("response").toString());
                                onSuccess(ticket);
                            } else {
                                onError();
                            }
                        } catch (Exception e) {
                            Debug.e(TAG, "Exception " + e.getMessage());
                            onError();
                        }
                    });
                }
            };
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), webSocketTask);
            } else {
                progressDialog.dismiss();
                onError();
            }
        } else {
            // Notes above the PAYABLE level go to the note table, after the table number is copied
            // from the first location value and the people count from the people information;
            // lower levels are written to the shared note table unchanged.
            if(noteTicket.level > (NoteTicket.PAYABLE)){
                InfoNote location = noteTicket.getLocations();
                if(location != null) {
                    noteTicket.setNTable(location.getFirstIntValue());
                }
                try {
                    // A missing or non-numeric people value is only logged, leaving the ticket's
                    // current people count in place.
                    noteTicket.setNPeople(Integer.parseInt(noteTicket.getPeopleInformation(ctx).getFirstValue()));
                } catch (Exception e){
                    Debug.e(TAG, "Exception", e);
                }
                MyApplication.getInstance().getDatabase().noteHelper.updateNoteInformations(noteTicket);
            } else {
                MyApplication.getInstance().getDatabase().sharedNoteHelper.updateNoteInformations(noteTicket);
            }

            // When this device also runs the multipos server, it pushes all notes out so that
            // connected clients see the change.
            if(MyApplication.getInstance().getMultiposServerService() != null){
                MyApplication.getInstance().getMultiposServerService().dispatch_all_notes();
            }
            // The ticket reported is the caller's own object, already changed by the table and
            // people updates above.
            onSuccess(noteTicket);
        }
    }

    public abstract void onSuccess(NoteTicket noteTicket);
    public abstract void onError();
}
