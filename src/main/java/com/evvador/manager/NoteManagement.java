/*
 * Abandons a note. cDestroy passes through PermissionManager with permission 19, then asks for a
 * cancellation comment; a non-empty comment moves claimed or sent lines into the note's
 * cancellation list, clears the note and calls destroy. destroy refuses notes above PAYABLE or
 * with payments, prints the cancelled lines, records an NF525 abandonment event, counts the note
 * as deleted for its service when its total is non-zero, and removes it either through the
 * multipos server or locally before running the callback.
 */
package com.evvador.manager;

import android.app.Activity;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.multipos.WebSocketTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.PromptDialog;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.tasks.PrintingTaskType;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class NoteManagement {

    private static final String TAG = "NoteManagement";

    public static void cDestroy(Activity ctx, NoteTicket myNote, Callable<Void> callback){
        Debug.d(TAG, "cDestroy is called");

        // The confirmation dialog is the action handed to PermissionManager.execute for permission
        // 19.
        PermissionManager.execute(ctx, 19, () -> cDestroyConfirm(ctx, myNote, callback));
    }

    private static void cDestroyConfirm(Activity ctx, NoteTicket myNote, Callable<Void> callback){
        PromptDialog promptDialog = new PromptDialog(ctx, R.string.enter_cancel_comment, "", 1, 0) {
            @Override
            public boolean onOkClicked(String input, boolean activateReason) {
                // An empty comment returns false and changes nothing on the note.
                if (!input.isEmpty()) {

                    // Claimed or sent lines are copied into the cancellation list before clear, so
                    // the cancellation print in destroy still has them.
                    for (OrderDetail orderDetail : myNote.getDetails()) {
                        if (orderDetail.isClaimed() || orderDetail.isSended()) {
                            myNote.getCancellation().add(orderDetail);
                        }
                    }

                    myNote.clear();
                    NoteManagement.destroy(ctx, myNote, input, callback);
                    return true;
                }

                return false;
            }
        };
        promptDialog.show();
    }

    public static void destroy(Activity ctx, NoteTicket myNote, String raison, Callable<Void> callback){
        // Returns silently above PAYABLE; in this case and in the payments case below the callback
        // is not called.
        if(myNote.level > NoteTicket.PAYABLE){
            Debug.d(TAG, "myNote.getLevel() > NoteTicket.PAYABLE");
            return;
        }

        if(!myNote.getPayments().isEmpty()){
            Toast.makeText(ctx, R.string.cancel_payment_to_remove_note, Toast.LENGTH_SHORT).show();
            return;
        }

        if(myNote.getCancellation() != null && !myNote.getCancellation().isEmpty()) {// commandes réimprimées lors d'une annulation
            PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> {
                printService.prepare(PrintingTaskType.PREPARE, myNote);
            });
        }

        HashMap<String, String> fields = new HashMap<>();
        fields.put("data_1", myNote.getrNote());
        // Uses the larger of the static and dynamic totals, so totals of 12.5 and 0 record 12.5,
        // rounded and followed by the currency symbol.
        fields.put("data_2", Tools.roundDecimals(ctx, Math.max(myNote.getTotalTTC(), myNote.getDynamicTotalTTC())) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        // A null reason is recorded as "N/A"; cDestroyConfirm always passes a non-empty comment.
        fields.put("data_3", raison == null ? "N/A" : raison);
        // abandon de note AUDIT_ABANDONMENT_NOTE
        MyApplication.getInstance().getTracing().addFiscalLawOperation(ctx, NF525_Events.AUDIT_ABANDONMENT_NOTE, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_ABANDONMENT_NOTE, fields).toString());

        // A note whose larger total is 0 is not counted among the service's deleted notes.
        if(Math.max(myNote.getTotalTTC(), myNote.getDynamicTotalTTC()) != 0){
            ServiceManager.getInstance().updateDeletedNotes(myNote.getService());
        }

        // As a multipos client, deletion goes to the server over the websocket and the callback
        // runs on the UI thread when the response arrives; if no client service exists, no task is
        // sent and the callback never runs.
        if(MultiPosClientService.isMultiposClientActive(ctx)) {
            WebSocketTask webSocketTask = new WebSocketTask(WebSocketTask.getDeleteNote(myNote)){
                @Override
                public void onResponseCallback(final JsonObject response) {
                    ctx.runOnUiThread(() -> {
                        try{
                            callback.call();
                        }catch (Exception e){
                            Debug.e(TAG, "Exception "+e.getMessage());
                        }
                    });
                }
            };

            if(MyApplication.getInstance().getMultiposClientservice() != null)
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), webSocketTask);
        }else{
            // Otherwise the note is removed locally by id and reference, the remaining notes are
            // dispatched to clients when a server service runs, and the callback runs at once with
            // any exception only logged.
            MyApplication.getInstance().getDatabase().sharedNoteHelper.remove(
                    myNote.idNote,
                    myNote.getrNote()
            );

            if(MyApplication.getInstance().getMultiposServerService() != null)
                MyApplication.getInstance().getMultiposServerService().dispatch_all_notes();

            try{
                callback.call();
            }catch (Exception e){
                Debug.d(TAG, "Exception "+e.getMessage());
            }
        }
    }
}
