/*
 * Saves a note ticket in one of two ways. When this device is an active multi-POS client, the note
 * is sent as a websocket task and the server's reply is taken as the saved note. Otherwise the
 * note is written to the local database on a background thread and then read back from it. launch
 * stores ctx and noteTicket, and getSaveNote, launchSuccess and launchError all read them, so
 * launch must run before any of them. Both outcomes reach the subclass's onSuccess or onError on
 * the UI thread, after the progress dialog is dismissed if it is still showing.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.tasks.PrintingTaskType;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public abstract class InsertNoteTask{
    private static final String TAG = "InsertNoteTask";
    private Activity ctx;
    private NoteTicket noteTicket;
    private ProgressDialog progressDialog;
    /**
     * Sent as "unlock_note" in the websocket payload; the local save path does not read it.
     */
    private boolean unlockNote = false;
    /**
     * Sent as "prepare_note" in the payload; in the local path it also starts a PREPARE print job
     * before the note is saved.
     */
    private boolean prepareNote;

    private InsertNoteTask(){

    }

    /**
     * progressDialog may be null; then nothing is shown or dismissed, and only the callbacks
     * report the outcome.
     */
    public InsertNoteTask(ProgressDialog progressDialog, boolean unlockNote, boolean prepareNote){
        this.progressDialog = progressDialog;
        this.unlockNote = unlockNote;
        this.prepareNote = prepareNote;
    }

    private JsonObject getSaveNote(){
        JsonObject actionObject = new JsonObject();
        noteTicket.setCbReceipts(MyApplication.getInstance().getDatabase().cbReceiptHelper.get(noteTicket.idNote, -1));
        try {
            actionObject.addProperty("action", "add");
            actionObject.addProperty("type", "note");
            actionObject.addProperty("unlock_note", unlockNote);
            actionObject.addProperty("prepare_note", prepareNote);
            actionObject.addProperty("n_log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            JsonObject objectNote = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .toJsonTree(noteTicket)
                    .getAsJsonObject();
            actionObject.add("note", objectNote);
        } catch (Exception e){
            Debug.e(TAG, "Exception "+ e.getMessage());
        }
        return actionObject;
    }

    /**
     * Treats the note as new; the flag only reaches noteHelper.insert in the local path.
     */
    public void launch(Activity ctx, NoteTicket noteTicket){
        launch(ctx, noteTicket, true);
    }

    public void launch(Activity ctx, NoteTicket noteTicket, boolean isNewNote){
        Debug.d(TAG, "launch() is called");
        this.ctx = ctx;
        this.noteTicket = noteTicket;
        if(progressDialog != null) {
            progressDialog.setTitle(null);
            progressDialog.withIcon(R.drawable.ic_multipos);
            progressDialog.show();
        }
        if(MultiPosClientService.isMultiposClientActive(ctx)){
            WebSocketTask insertTask = new WebSocketTask(getSaveNote()) {
                @Override
                public void onResponseCallback(JsonObject response) {
                    // The reply is parsed on the UI thread. Its "response" member is read back
                    // with the same Expose-only rules used to send it. A missing member or a parse
                    // failure lands in the catch and becomes launchError.
                    ctx.runOnUiThread(() -> {
                        try {
                            Debug.d(TAG, response.toString());
                            NoteTicket noteTicket = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create()
                                    .fromJson(response.getAsJsonObject("response").toString(), NoteTicket.class);
                            if(noteTicket != null) {
                                // The server's copy replaces the local note, so later calls on
                                // this task see the server-side ids.
                                InsertNoteTask.this.noteTicket = noteTicket;
                                InsertNoteTask.this.launchSuccess(InsertNoteTask.this.noteTicket);
                            } else InsertNoteTask.this.launchError();
                        }catch (Exception ex){
                            Debug.e(TAG, "Exception "+ ex.getMessage());
                            InsertNoteTask.this.launchError();
                        }
                    });
                }
            };
            // Without a running client service the task is never sent, and the error is reported
            // at once.
            if(MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), insertTask);
            } else launchError();
        } else {
            Debug.d(TAG, "noteTicket.getLevel() = "+ noteTicket.level);
            // The print job gets the note as it stands before saving, so any ids assigned by the
            // inserts below are not in it.
            if(prepareNote) PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> printService.prepare(PrintingTaskType.PREPARE, noteTicket));
            new Thread(() -> {
                //appel API !
                long idTicket, idNote;
                // Notes above PAYABLE go to the full note tables; all others go only to the
                // shared-note table, in the else branch.
                if(this.noteTicket.level > NoteTicket.PAYABLE){
                    // The shared-note insert runs only when the ticket number is <= 0, because &&
                    // short-circuits. A result <= 0 from that insert aborts the save.
                    if(this.noteTicket.getTicketNumber() <= 0
                            && MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, this.noteTicket) <= 0){
                        Debug.d(TAG, "a idNote <= 0");
                        launchError();
                        return;
                    }

                    //audit si non prepare
                    if(this.noteTicket.nbPrintN == -1 && this.noteTicket.idTicket <= 0){
                        Debug.d(TAG, "AUDIT_NOT_PRINTING_NOTE");
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("data_1", String.valueOf(this.noteTicket.getrNote()));
                        MyApplication.getInstance().getTracing().addFiscalLawOperation(ctx, NF525_Events.AUDIT_NOT_PRINTING_NOTE, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_NOT_PRINTING_NOTE, extras).toString());
                    }

                    MyApplication.getInstance().getDatabase().noteHelper.insert(ctx, this.noteTicket, isNewNote);
                    Debug.d(TAG, "idNote = "+ this.noteTicket.idNote);
                    Debug.d(TAG, "idTicket = "+ this.noteTicket.idTicket);
                    // With linked orders or the fiscal-law option, the sync runs on this worker
                    // thread, so success is reported only after it returns. Otherwise it runs on
                    // its own thread and is not awaited.
                    if(this.noteTicket.getIdsOrder().size() > 0){
                        Debug.d(TAG, "ticketToEdit.orderId > 0");
                        _TicketSync.send(ctx, new MyHttpConnection(ctx), null);
                    } else if(MerchantAccount.Companion.getInstance().hasFiscalLawOption()){
                        Debug.d(TAG, "noteTicket.getFiscalLaw() != null");
                        _TicketSync.send(ctx, new MyHttpConnection(ctx), null);
                        Debug.d(TAG, "_TicketSync.send is finished");
                    } else {
                        Debug.d(TAG, "_TicketSync Thread");
                        new Thread(() -> _TicketSync.send(ctx, new MyHttpConnection(ctx), null)).start();
                    }
                } else {
                    // The id returned by the insert is stored on the note so the read-back below
                    // can find it.
                    long idNoteShared = MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, this.noteTicket);
                    if(idNoteShared <= 0){
                        Debug.d(TAG, "idNote <= 0");
                        launchError();
                        return;
                    }
                    this.noteTicket.idNote = idNoteShared;
                }

                // Both ids are captured before this.noteTicket is replaced by the copy read back
                // from the database.
                idTicket = this.noteTicket.idTicket;
                idNote = this.noteTicket.idNote;
                //Return Task !
                if(this.noteTicket.level > NoteTicket.PAYABLE)
                    this.noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(idTicket);
                else
                    this.noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(idNote);
                // If this device also runs the multi-POS server, dispatch_all_notes is called
                // after every local save, whether or not the read-back below succeeds.
                if(MyApplication.getInstance().getMultiposServerService() != null){
                    MyApplication.getInstance().getMultiposServerService().dispatch_all_notes();
                }

                // A failed read-back (null) counts as an error even though the inserts succeeded.
                if(this.noteTicket != null) launchSuccess(this.noteTicket);
                else{
                    Debug.d(TAG, "ticketToEdit == null");
                    launchError();
                }
            }).start();
        }
    }

    public abstract void onSuccess(NoteTicket noteTicket);
    public abstract void onError();

    /**
     * Needs ctx set by launch. onSuccess runs even when the activity is destroyed; only the
     * dismiss is skipped then.
     */
    public void launchSuccess(NoteTicket noteTicket){
        Debug.d(TAG, "launchSuccess() is called");
        ctx.runOnUiThread(() -> {
            if(!ctx.isDestroyed() && progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            onSuccess(noteTicket);
        });
    }

    /**
     * Same flow as launchSuccess, ending in onError.
     */
    public void launchError(){
        Debug.d(TAG, "launchError() is called");
        ctx.runOnUiThread(() -> {
            if(!ctx.isDestroyed() && progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            onError();
        });
    }


}
