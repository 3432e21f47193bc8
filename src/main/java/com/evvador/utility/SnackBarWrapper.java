/*
 * Shows a snackbar whose print action fetches a ticket by id, opens a list of print and send
 * choices for it, then carries out the chosen one. SNACKBAR_INVOICE is shared static state: a
 * positive ticket id must be stored there before showPrintTicket is called, which reads it once
 * and resets it, so a second call without a new id shows nothing. showSelection builds the choices
 * from the ticket's CB receipts, multipos status, client, cloud id and sync level. onItemClick
 * then starts the print service, a dialog or the mail flow for the chosen item.
 */
package com.evvador.utility;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.multipos.GetInvoiceTask;
import com.evvador.asynctask.multipos.GetTicketTask;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.dialogs.JustificatifDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.InvoiceMailManagement;
import com.evvador.manager.InvoiceManagement;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.A4Printing;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class SnackBarWrapper {
    public final static String TAG = "SnackBarWrapper";

    /**
     * -99, like any value of 0 or less, means no ticket is pending.
     */
    public static long SNACKBAR_INVOICE = -99;
    public static int SNACKBAR_LONG_DURATION = 8000;
    public static int SNACKBAR_STANDARD_DURATION = 4000;

    public static void showPrintTicket(View view, Activity ctx, int duration) {
        // Without a view the method returns before the reset, so the pending id is kept for a
        // later call.
        if(view == null || SNACKBAR_INVOICE <= 0){
            return;
        }

        // The id is copied to a final local because the static field is reset below, before the
        // action can be tapped.
        final long idTicket = SNACKBAR_INVOICE;
        final Snackbar snackbar = Snackbar.make(view, R.string.saved_payment, duration);
        // Tapping Print fetches the ticket through GetTicketTask; on success showSelection is
        // posted to the UI thread with runOnUiThread, while on error a short toast reports the
        // multipos connection error.
        snackbar.setAction(R.string.print, v -> new GetTicketTask() {
            @Override
            public void onSuccess(NoteTicket noteTicket) {
                ctx.runOnUiThread(() -> showSelection(ctx, noteTicket));
            }

            @Override
            public void onError() {
                Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_multipos_connect), Toast.LENGTH_SHORT).show();
            }

        }.launch(ctx, idTicket));
        // Tapping the snackbar body dismisses it.
        snackbar.getView().setOnClickListener(view1 -> snackbar.dismiss());
        snackbar.show();

        // Reset
        SNACKBAR_INVOICE = -99;
    }

    /**
     * Options are added in display order: ticket and justificatif every time, then at most one CB
     * customer and one CB merchant entry however many receipts exist, the no-price ticket and
     * invoice only when not a multipos client, A4 only with a cloud id, and mail only when
     * synchronized.
     */
    public static void showSelection(Activity ctx, NoteTicket noteTicket) {
        final ArrayList<MyListDialog.MyListOption> items = new ArrayList<>();

        // Common options
        items.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_TICKET, ctx.getString(R.string.ticket), null, MyIcons.Companion.getPrint()));
        items.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_JUSTIFICATIF, ctx.getString(R.string.justificatif), null, MyIcons.Companion.getPrint()));

        // Optional CB
        if(noteTicket.idNote > 0 && !noteTicket.getCbReceipts().isEmpty()){
            boolean alreadyCBCustomer = false;
            boolean alreadyCBMerchant = false;
            for (CBReceipt receipt : noteTicket.getCbReceipts()) {
                if(!receipt.getDataCustomer().isEmpty() && !alreadyCBCustomer){
                    items.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_CB_RECEIPT, ctx.getString(R.string.cb_customer_receipt), null, MyIcons.Companion.getPrint()));
                    alreadyCBCustomer = true;
                }
                if(!receipt.getDataMerchant().isEmpty() && !alreadyCBMerchant){
                    items.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_CB_MERCHANT, ctx.getString(R.string.cb_merchant_receipt), null, MyIcons.Companion.getPrint()));
                    alreadyCBMerchant = true;
                }
            }
        }

        // Optional (if not a multipos client)
        if(!MultiPosClientService.isMultiposClientActive(ctx)){
            // The no-price entry shows the stored gift-ticket title as its subtitle, the same
            // value later used to prefill the prompt.
            items.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_NO_PRICE, ctx.getString(R.string.ticket_no_price), LocalPreferenceManager.getInstance(ctx).getTicketGiftTitle(), MyIcons.Companion.getPrint()));

            // The invoice entry also needs a client on the ticket and
            // CountrySpecification.canInvoice().
            if(noteTicket.getClient() != null && CountrySpecification.canInvoice()){
                items.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_INVOICE, ctx.getString(R.string.invoice), null, MyIcons.Companion.getPrint()));
            }
        }

        // Optional (if it has a cloud id)
        if(noteTicket.cloudId > 0){
            items.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_A4, ctx.getString(R.string.print_a4), null, MyIcons.Companion.getPrint()));
        }

        // Optional (if synchronized)
        if(noteTicket.level == NoteTicket.SYNCHRONIZED){
            items.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_SEND_MAIL, ctx.getString(R.string.send_by_mail), "", MyIcons.Companion.getEnvelope()));
        }

        if(items.size() > 1) {
            MyListDialog myListDialog = new MyListDialog(ctx, items) {
                @Override
                public void onListItemClick(ListDialogItem item) {
                    // Only the ListDialogItem overload forwards the choice; the int overload does
                    // nothing.
                    SnackBarWrapper.onItemClick(ctx, noteTicket, item);
                }

                @Override
                public void onListItemClick(int idActionListDialog) {}
            };
            // Title is the ticket identification; subtitle is its TTC total formatted by
            // Tools.roundDecimals followed by the merchant currency symbol.
            myListDialog.setTitle(noteTicket.getIdentification());
            myListDialog.setSubTitle( Tools.roundDecimals(ctx, noteTicket.getTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol() );
            myListDialog.show();
        } else {
            onItemClick(ctx, noteTicket, items.get(0).idItem);
        }
    }

    /**
     * Dispatches one chosen entry; print paths go through PrintServiceManager.startService, whose
     * callback receives the print service that does the work.
     */
    private static void onItemClick(Activity ctx, NoteTicket noteTicket, ListDialogItem item) {
        if(item.equals(ListDialogItem.HISTORY_PRINT_TICKET)){
            PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> {
                printService.noteOrTicket(noteTicket);
            });

        } else if(item.equals(ListDialogItem.HISTORY_PRINT_CB_RECEIPT)){
            // Starts one print request per receipt that has customer data, so a ticket with two CB
            // receipts prints two customer slips.
            if(!noteTicket.getCbReceipts().isEmpty()){
                for (CBReceipt receipt : noteTicket.getCbReceipts()) {
                    if(receipt.getDataCustomer() != null && !receipt.getDataCustomer().isEmpty()){
                        PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> {
                            printService.launchCBReceipt(receipt.getDataCustomer());
                        });

                    }
                }
            }

        } else if(item.equals(ListDialogItem.HISTORY_PRINT_CB_MERCHANT)){
            if(!noteTicket.getCbReceipts().isEmpty()){
                for (CBReceipt receipt : noteTicket.getCbReceipts()) {
                    // Same loop as the customer branch, but it prints each receipt's merchant
                    // data.
                    if(receipt.getDataMerchant() != null && !receipt.getDataMerchant().isEmpty()){
                        PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> {
                            printService.launchCBReceipt(receipt.getDataMerchant());
                        });

                    }
                }
            }

        } else if(item.equals(ListDialogItem.HISTORY_PRINT_NO_PRICE)){
            // Without the no-price licence feature, a restricted-feature dialog opens instead of
            // the prompt.
            if(LicenceManager.hasTicketNoPriceMangement(ctx)){
                PromptDialog promptDialog = new PromptDialog(ctx, R.string.ticket_no_price, LocalPreferenceManager.getInstance(ctx).getTicketGiftTitle(), 1, 0) {
                    @Override
                    public boolean onOkClicked(String text, boolean testOnly) {
                        // An empty answer returns false and prints nothing; a non-empty one is
                        // saved as the new default gift title before the no-price ticket is
                        // printed.
                        if(!text.isEmpty()){
                            LocalPreferenceManager.getInstance(ctx).putTicketGiftTitle(text);
                            PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> {
                                printService.ticketWithoutPrice(noteTicket);
                            });
                            return true;
                        }
                        return false;
                    }
                };
                promptDialog.show();
            } else {
                final LicenceRestrictedDialog licenceRestrictedDialog = new LicenceRestrictedDialog(ctx, R.string.restricted_ticket_no_price, true);
                licenceRestrictedDialog.show();
            }

        } else if(item.equals(ListDialogItem.HISTORY_PRINT_INVOICE)){
            // If the ticket's invoice exists and a ticket printer is set up, it is fetched again
            // inside the print service and printed. If it is not found, invoice creation starts;
            // errors are reported with a toast.
            new GetInvoiceTask(ctx) {
                @Override
                public void onSuccess(MyInvoice invoice) {
                    // Printing needs a configured Ticket-type printer; when none exists, a found
                    // invoice leads to nothing.
                    if(MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ticket)){
                        PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> {
                            // The inner task fetches again with the same ticket id, and its
                            // invoice parameter shadows the outer one; errors and not-found at
                            // this stage are ignored.
                            new GetInvoiceTask(ctx) {
                                @Override
                                public void onSuccess(MyInvoice invoice) {
                                    printService.invoice(invoice);
                                }

                                @Override
                                public void onError() {}

                                @Override
                                public void onNotFound() {}

                            }.launch(noteTicket.idTicket);
                        });
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_multipos_connect), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNotFound() {
                    // The empty onSuccess means nothing more runs here once the invoice has been
                    // created.
                    new InvoiceManagement(ctx, noteTicket) {
                        @Override
                        public void onSuccess() { }
                    }.preCreateInvoice();
                }

            }.launch(noteTicket.idTicket);


        } else if(item.equals(ListDialogItem.HISTORY_PRINT_JUSTIFICATIF)){
            // The dialog's constructor is called only for its effects; the instance is not kept.
            new JustificatifDialog(ctx, noteTicket);

        } else if(item.equals(ListDialogItem.HISTORY_PRINT_A4)){
            // A4 output is keyed by the ticket's cloud id, which showSelection offers only when
            // positive.
            A4Printing a4Printing = new A4Printing(ctx, noteTicket.cloudId);
            a4Printing.doWebViewPrint();

        } else if(item.equals(ListDialogItem.MENU_ACTION_SEND_MAIL)) {
            // Mail sending is licence-gated like the no-price ticket; without access the
            // restricted dialog explains why.
            if (LicenceManager.hasMailTicketsAccess(ctx)) {
                InvoiceMailManagement invoiceMailManagement = new InvoiceMailManagement(ctx);
                invoiceMailManagement.sendMail(noteTicket);
            } else {
                LicenceRestrictedDialog licenceRestrictedDialog = new LicenceRestrictedDialog(ctx, R.string.restricted_send_mail, true);
                licenceRestrictedDialog.show();
            }
        }
    }

}
