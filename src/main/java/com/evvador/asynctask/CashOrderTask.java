/*
 * Turns the selected orders into closed note tickets paid with one payment mean, stores and prints
 * them, then syncs. The constructor fetches the current service. If a service comes back and it is
 * within the country's hour periodicity, doInBackground runs on a new thread: it converts each
 * order, adds a payment covering any unpaid amount, closes each ticket and starts the insert
 * chain. Inserts run one after another, each followed by an automatic print, and the end of the
 * chain sends the ticket sync. Generation and insert results all end in onPostExecute, which hands
 * UI work to the UI thread.
 */
package com.evvador.asynctask;

import android.app.Activity;

import com.evvador.R;
import com.evvador.adapter.ListOrderRecyclerAdapter;
import com.evvador.asynctask.multipos.GetServiceTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.GenerateOrderTicketResponse;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.Service;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.manager.AutomaticPrintingManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import kotlin.Unit;

public class CashOrderTask {

    public static final String TAG = "CashOrderTask";

    private final PaymentMean paymentMean;
    private final Activity activity;
    /**
     * Filled by generateInvoicesFromOrders and then read by doInBackground and the insert chain,
     * all from the same task instance.
     */
    private final ArrayList<NoteTicket> noteTickets;
    private final ArrayList<Order> getSelectedPositions;
    /**
     * Set in the GetServiceTask callback before doInBackground runs, and then used when converting
     * orders.
     */
    private Service service;
    private final ProgressDialog progressDialog;
    private final ListOrderRecyclerAdapter.ClickAdapterListener listener;

    public CashOrderTask(Activity activity, ListOrderRecyclerAdapter.ClickAdapterListener listener, PaymentMean paymentMean, ArrayList<Order> getSelectedPositions) {
        Debug.d(TAG, "CashOrderTask is called");
        this.paymentMean = paymentMean;
        this.activity = activity;
        this.noteTickets = new ArrayList<>();
        this.getSelectedPositions = getSelectedPositions;
        this.listener = listener;
        progressDialog = new ProgressDialog(activity, activity.getString(R.string.is_handling));

        // With no selected orders nothing is fetched or shown, and the listener is never called.
        if (getSelectedPositions.isEmpty()) return;

        new GetServiceTask(progressDialog) {
            @Override
            public void onSuccess(Service service) {
                CashOrderTask.this.service = service;

                if (CashOrderTask.this.service != null && !exceed24hours(CashOrderTask.this.service)) {
                    CashOrderTask.this.progressDialog.show();
                    new Thread(() -> {
                        // On the success path doInBackground returns null, because the insert
                        // chain reports its own result; only a generation error is reported from
                        // here.
                        GenerateOrderTicketResponse response = CashOrderTask.this.doInBackground();
                        if (response != null) {
                            CashOrderTask.this.onPostExecute(response);
                        }
                    }).start();
                }
            }

            @Override
            public void onError(String s) {
                Debug.d(TAG, "code = " + s);
            }
        }.launch(activity);
    }


    private boolean exceed24hours(Service serviceTmp) {
        Debug.d(TAG, "exceed24hours() is called");
        // The check is skipped in debug builds and when the country has no hour periodicity (value
        // 0 or less). Otherwise a service older than that periodicity shows an error dialog and
        // stops the whole operation.
        if (!Debug.debug && serviceTmp != null && CountrySpecification.Companion.haveHourPeriodicity() > 0 && serviceTmp.exceedHourPeriodicity(CountrySpecification.Companion.haveHourPeriodicity())) {
            MyAlertDialog myAlertDialog = new MyAlertDialog(activity.getString(R.string.error), activity.getString(R.string.error_exceeded_periodicity), activity, () -> null);
            myAlertDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Converts orders in list order and stops at the first order that yields no ticket or throws,
     * returning an error response. A null exception message is reported as an empty reason.
     */
    private GenerateOrderTicketResponse generateInvoicesFromOrders() {
        try {
            for (Order order : getSelectedPositions) {
                NoteTicket noteTicket = order.convertToNoteTicket(activity, service, null);
                if (noteTicket != null) {
                    noteTickets.add(noteTicket);
                } else {
                    return new GenerateOrderTicketResponse(GenerateOrderTicketResponse.Status.CODE_ERR_GENERATE, "Impossible de générer le ticket");
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, ("Exception " + e.getMessage()));
            String reason = e.getMessage() != null ? e.getMessage() : "";
            return new GenerateOrderTicketResponse(GenerateOrderTicketResponse.Status.CODE_ERR_GENERATE, reason);
        }
        return new GenerateOrderTicketResponse(GenerateOrderTicketResponse.Status.CODE_OK, "");
    }

    protected GenerateOrderTicketResponse doInBackground() {
        Debug.d(TAG, "doInBackground() is called");
        GenerateOrderTicketResponse response = generateInvoicesFromOrders();
        if (response.isSuccess()) {
            for (NoteTicket noteTicket : noteTickets) {
                // The gap between the ticket's total including tax and what is already paid is
                // settled with the chosen payment mean. For example, a total of 12.50 with 10.00
                // paid adds a 2.50 movement, and an overpaid ticket gets a negative one.
                float missMovement = noteTicket.getDynamicTotalTTC() - noteTicket.getPayments().getTotal();
                if (missMovement != 0.0) {
                    noteTicket.getPayments().add(noteTicket.getIdentification(), 0, new Movement(1, 1, paymentMean, missMovement, Tools.now(), noteTicket.getService().getDate(), "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null));
                }

                // Every ticket is closed before any insert starts.
                noteTicket.level = NoteTicket.CLOSED;
            }
            // The insert chain is started from the background thread; later steps run from
            // InsertNoteTask's callbacks.
            insertNoteTicketAsync(0);

        } else {
            return response;
        }

        return null;
    }

    /**
     * Each insert starts only after the previous one succeeded and its print was requested.
     * A failed insert stops the chain: later tickets are not inserted, no sync runs and the
     * error is reported through onPostExecute.
     */
    private void insertNoteTicketAsync(int index) {
        if (index < noteTickets.size()) {
            insertNoteTicket(noteTickets.get(index), new InsertCallback() {
                @Override
                public void onInserted(NoteTicket ticket) {
                    AutomaticPrintingManager.INSTANCE.execute(activity, ticket, true, false, 1, false);
                    // Continuer avec l'index suivant après l'impression
                    insertNoteTicketAsync(index + 1);
                }
            });
        } else {
            // Toutes les notes ont été insérées, envoyer la synchronisation
            GenerateOrderTicketResponse response = new GenerateOrderTicketResponse(GenerateOrderTicketResponse.Status.CODE_OK, "");
            // The response is already a success, and setting it again when the sync returns true
            // changes nothing, so a false sync result or an exception is only logged and the
            // caller still sees success.
            try {
                boolean status = _TicketSync.send(activity, new MyHttpConnection((activity)), null);
                if (status) {
                    response = new GenerateOrderTicketResponse(GenerateOrderTicketResponse.Status.CODE_OK, "");
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
            // Appel de onPostExecute une fois tout fini
            onPostExecute(response);
        }
    }

    /**
     * Inserts one ticket and passes the stored ticket returned by the task to the callback. On
     * failure the chain ends here with a generic error that has an empty reason.
     */
    private void insertNoteTicket(NoteTicket noteTicket, InsertCallback runnable) {
        new InsertNoteTask(
                null, false, false
        ) {
            @Override
            public void onSuccess(NoteTicket noteTicket) {
                Debug.d(TAG, "InsertNoteTask onSuccess");
                runnable.onInserted(noteTicket);
            }

            @Override
            public void onError() {
                Debug.d(TAG, "InsertNoteTask onError");
                onPostExecute(new GenerateOrderTicketResponse(GenerateOrderTicketResponse.Status.CODE_ERR_GENERATE, ""));
            }
        }.launch(activity, noteTicket);
    }

    /**
     * Continuation used by the insert chain to move on to the next ticket once the current one is
     * stored.
     */
    interface InsertCallback {
        void onInserted(NoteTicket noteTicket);
    }

    /**
     * May be called from worker threads or task callbacks, so the dialog and the listener are
     * touched only inside runOnUiThread. It returns null so it can serve as a Kotlin Unit
     * callback.
     */
    protected Unit onPostExecute(GenerateOrderTicketResponse params) {
        Debug.d(TAG, "onPostExecute() is called");
        Debug.d(TAG, "params = " + params);

        activity.runOnUiThread(() -> {
            progressDialog.dismiss();

            if (params.isSuccess()) {
                listener.onLevelChange();
            } else {
                // The failure reason is inserted into the localized error template; for insert
                // errors it is empty.
                String message = String.format(activity.getString(R.string.error_order_generate_desc), params.getReason());
                AlertView.showError(message, activity);
            }
        });

        return null;
    }
}
