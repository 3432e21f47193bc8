/*
 * Turns an open note into an invoice through two dialogs and one server request. preCreateInvoice
 * checks the note's client, asks for an invoicing address, then for invoicing terms, and only then
 * builds and executes a CreateInvoiceTask. The task shows a progress dialog and hands
 * doInBackground, onPostExecute and an error handler to Observable.fromCallable. doInBackground
 * first pushes pending tickets with _TicketSync, then posts the terms, address and client name to
 * the invoice endpoint. On a positive reply code the local note is converted, an invoice print and
 * mail may follow, and the subclass's onSuccess runs; every other outcome ends in an alert or
 * toast.
 */
package com.evvador.manager;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.asynctask.multipos.GetInvoiceTask;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Service;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.AskAddresseClient;
import com.evvador.dialogs.AskInvoiceTermsDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Abstract so that the caller supplies onSuccess, which the task calls only after the server
 * accepted the invoice and the local note was converted.
 */
public abstract class InvoiceManagement {

    /**
     * Both fields are read by the inner CreateInvoiceTask through the enclosing instance, so one
     * InvoiceManagement serves exactly one note and one context.
     */
    private final NoteTicket noteTicket;
    private final Context ctx;
    private final String TAG = InvoiceManagement.class.getSimpleName();

    protected InvoiceManagement(Context ctx, NoteTicket noteTicket){
        Debug.d(TAG, "InvoiceManagement is called");
        this.ctx = ctx;
        this.noteTicket = noteTicket;
    }

    /**
     * Stops before any dialog when the note has no client (log only) or when the client's
     * invoicing name is empty (toast), so nothing is sent in either case.
     */
    public void preCreateInvoice(){
        if(this.noteTicket.getClient() == null){
            Debug.d(TAG, "client is null !!");
            return;
        }

        if(this.noteTicket.getClient().getInvoicingName().isEmpty()){
            Debug.d(TAG, "getInvoicingName is empty");

            Toast toast = Toast.makeText(ctx, R.string.error_name_client_required, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        Debug.d(TAG, "preCreateInvoice() is called");

        // The terms dialog is created only inside the address dialog's onValid, so a task is built
        // only after both an address and terms have been confirmed, in that order.
        AskAddresseClient askAddresseClient = new AskAddresseClient(this.ctx, noteTicket.getClient()){
            @Override
            public void onValid(Addresse addresse) {
                // The current service is fetched only to log its date here.
                Service service = ServiceManager.getInstance().getCurrent();
                Debug.d(TAG, "adresse = " + addresse.toString());
                Debug.d(TAG, "service date = " + service.getDate());
                AskInvoiceTermsDialog askInvoiceTermsDialog = new AskInvoiceTermsDialog(InvoiceManagement.this.ctx, noteTicket){
                    @Override
                    public void onValid(JsonObject invoicingTerms) {
                        // The address captured from the outer callback travels with the terms into
                        // the task.
                        InvoiceManagement.this.preCreateInvoiceAd(invoicingTerms, addresse);
                    }
                };
                askInvoiceTermsDialog.show();
            }
        };

        askAddresseClient.show();
    }

    private void preCreateInvoiceAd(JsonObject invoicingTerms, Addresse addresse){
        Debug.d(TAG, "preCreateInvoiceAd() is called");
        CreateInvoiceTask createInvoiceTask = new CreateInvoiceTask(noteTicket, noteTicket.getClient(), addresse, invoicingTerms);
        createInvoiceTask.execute();
    }

    public abstract void onSuccess();

    /**
     * Inner, non-static class: it reads ctx and noteTicket and calls onSuccess of the enclosing
     * InvoiceManagement.
     */
    public class CreateInvoiceTask {

        /**
         * Shadows the outer TAG, so log lines from inside the task carry "CreateInvoiceTask".
         */
        public static final String TAG = "CreateInvoiceTask";

        private final NoteTicket current;
        private final Client client;
        private final JsonObject invoicingTerms;
        private final Addresse address;
        /**
         * Created in execute and dismissed in onPostExecute without a null check, so execute must
         * run before any result is delivered.
         */
        private ProgressDialog progressDialog;

        CreateInvoiceTask(NoteTicket current, Client client, Addresse address, JsonObject invoicingTerms){
            this.current = current;
            this.client = client;
            this.invoicingTerms = invoicingTerms;
            this.address = address;
        }

        /**
         * Fidelity points are copied onto the note only when non-zero, so a client with 0 points
         * leaves the note's existing value; the document type is set to the invoice label before
         * the request goes out.
         */
        protected void execute(){
            progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
            progressDialog.show();

            if(client.getFidelityPoints() != 0)
                current.currentFidelityPoints = client.getFidelityPoints();

            current.typeDocument = ctx.getResources().getString(R.string.invoice);
            // Arguments are the work, the success handler and the error handler; the error handler
            // closes the progress dialog, shows the sync error toast and returns null to satisfy
            // the Kotlin Unit return type.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, (e) -> {
                Debug.e(TAG, "Throwable " + e.getMessage());
                if(progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
                return null;
            });
        }

        /**
         * Returns null if the ticket sync fails, which onPostExecute reports as a connection error
         * without calling the invoice endpoint.
         */
        protected JSONObject doInBackground() {
            if(!_TicketSync.send(ctx, new MyHttpConnection(ctx), null)){
                Debug.e(TAG, "!_TicketSync.send");
                return null;
            }

            JsonObject parameters = new JsonObject();
            parameters.add("invoicing_terms", this.invoicingTerms);
            parameters.add("address", this.address.toJsonObject());
            // A person-category client is invoiced under their full name; any other category uses
            // the company name.
            parameters.addProperty("name", this.client.getCategory() == Client.CATEGORY_PERSON ? this.client.getFullName() : this.client.getSociety());

            // The path uses the note's cloud id looked up locally from idTicket, so a cloud id of
            // 42 posts to "/invoice/42".
            return new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/invoice/" + MyApplication.getInstance().getDatabase().noteHelper.getCloudId(this.current.idTicket), parameters);
        }

        /**
         * Three outcomes: a null reply shows the connection error, a reply with code above 0 runs
         * the success path, and code 0 or below shows the server's message; a missing key or any
         * failure in the success path lands in the catch and shows the retry error, skipping
         * onSuccess.
         */
        protected Unit onPostExecute(JSONObject json) {
            Debug.d(TAG, "onPostExecute() is called");
            progressDialog.dismiss();
            try {
                if (json != null) {
                    Debug.d(TAG, json.toString());
                    if(json.getInt("code") > 0) {


                        // The invoice reference comes from the reply's ticket object and is stored
                        // on the local note together with the chosen address and terms.
                        MyApplication.getInstance().getDatabase().noteHelper.transformToInvoice(json.getJSONObject("ticket").getString("r_invoice"), this.current, this.address, this.invoicingTerms);
                        // Printing happens only when a ticket-type printer is configured; the
                        // invoice is reloaded by the note's idTicket and printed only when found,
                        // while error and not-found do nothing.
                        if(MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ticket)) {
                            PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> {
                                new GetInvoiceTask(ctx) {
                                    @Override
                                    public void onSuccess(MyInvoice myInvoice) {
                                        printService.invoice(myInvoice);
                                    }

                                    @Override
                                    public void onError() {

                                    }

                                    @Override
                                    public void onNotFound() {

                                    }

                                }.launch(noteTicket.idTicket);
                            });
                        }

                        // The invoice is mailed only when the licence grants mail-ticket access.
                        if(LicenceManager.hasMailTicketsAccess(ctx)){
                            InvoiceMailManagement invoiceMailManagement = new InvoiceMailManagement(ctx);
                            invoiceMailManagement.sendMail(this.current);
                        }

                        InvoiceManagement.this.onSuccess();

                    } else {
                        AlertView.showAlert(ctx.getString(R.string.error), json.getString("message"), ctx, null);
                    }
                }else{
                    AlertView.showError(R.string.error_internet_ok, ctx);
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception "+e.getMessage());
                AlertView.showError(R.string.error_retry, ctx);
            }
            return null;
        }
    }
}
