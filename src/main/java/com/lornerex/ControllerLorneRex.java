/*
 * Drives a card payment terminal through a FlowManager from an Android app. Each public send
 * method first fills the shared request fields, then starts a worker thread that runs one blocking
 * flow and turns the flow's overall result string into a Message with a numeric code. That message
 * goes to the Handler built in the constructor. CallbackTransaction is both that Handler's
 * callback and the listener for every display, printer, journal and flow-ended event, so final
 * results and interim events reach the same object. The card flows (payment, refund, repeat,
 * reversal, reprint) share the request fields and the amount held in TransactionParameters, while
 * the service flows need only workstation, language and printer status. If the constructor cannot
 * build the FlowManager, every flow reached through manager() fails with an IOException inside its
 * worker thread.
 */
package com.lornerex;

import GALTADEX.OPI.FlowManager;
import GALTADEX.OPI.Message.CardServiceRequest;
import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.CardServiceResponseOverallResult;
import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.EJournalStatus;
import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.ServiceResponseOverallResult;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lornerex.utility.RepeatLastMessageResponse;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class ControllerLorneRex {

    private final String TAG = "ControllerLorneRex";
    private String ip;
    private String port;
    private String workstationID;
    private String requestID;
    /**
     * Request type sent by the card-flow worker threads; each card send method sets it before
     * starting its thread, and the thread reads it when it runs.
     */
    private CardServiceRequestType typePayement;
    private String referenceNumber;
    private LanguageCode languageCode;
    private String trxReferenceNumber;
    private String shiftNumber;
    private String clerkID;
    private PrinterStatus printerStatus;
    private JournalPrinterStatus journalPrinterStatus;
    private EJournalStatus eJournalStatus;
    private Currency currency;
    private String totalAmount;
    private String[] cardCircuits;
    private String printerTicketHeader1;
    private String printerTicketHeader2;
    private String printerTicketHeader3;
    private String printerTicketHeader4;
    private String printerTicketHeader5;
    private String printerTicketFooter1;
    private String printerTicketFooter2;
    private String printerTicketFooter3;
    private String printerTicketFooter4;
    private String printerTicketFooter5;
    private CardServiceRequest request;
    /**
     * Source of ip, port, printer statuses and the amount. Refund, repeat and reversal overwrite
     * its amount with the absolute value, so later reads see the positive number.
     */
    private TransactionParameters transactionParameters;
    /**
     * Null when construction failed. Every flow except the abort reaches it through manager(),
     * which turns null into an IOException.
     */
    protected FlowManager manager;
    /**
     * Created with the Handler(Callback) constructor, so it is bound to the Looper of the thread
     * that built this controller. Messages sent from the worker threads are handled on that
     * thread, not on the worker.
     */
    private Handler handler;
    private CallbackTransaction callbackTransaction;
    private Context ctx;

    /**
     * Listeners are registered before any flow can start, so events from the first flow already
     * reach callbackTransaction. On IOException the error is only printed and manager stays null:
     * each request then ends in error 16.
     */
    public ControllerLorneRex(Context ctx, TransactionParameters transactionParameters, CallbackTransaction callbackTransaction) {
        this.transactionParameters = transactionParameters;
        // Handler(Callback) throws a RuntimeException when the current thread has no Looper, so
        // the controller must be constructed on a thread with one, such as the main thread.
        handler = new Handler(callbackTransaction);
        this.callbackTransaction = callbackTransaction;
        try {
            // The terminal address comes from transactionParameters. The last argument is a path
            // named test_ccv.txt in the app-specific external files directory.
            manager = new FlowManager(transactionParameters.getIp(), transactionParameters.getPortInteger(),
                    4102, 4101, 4103, 85, ctx.getExternalFilesDir(null) + File.separator + "test_ccv.txt");
            manager.addCashierDisplayListener(callbackTransaction);
            manager.addCustomerDisplayListener(callbackTransaction);
            manager.addAbortRequestListener(callbackTransaction);
            manager.addDeliveryBoxListener(callbackTransaction);
            manager.addFlowEndedListener(callbackTransaction);
            manager.addPrinterListener(callbackTransaction);
            manager.addUnknownListener(callbackTransaction);
            manager.addEJournalListener(callbackTransaction);
            manager.addJournalPrinterListener(callbackTransaction);
            manager.SetInitialTimeOut(30, 15, 15);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flow manager, or an IOException when the constructor could not set it up.
     */
    private FlowManager manager() throws IOException {
        if (manager == null) throw new IOException("No flow manager");
        return manager;
    }

    public void sendRequestTransaction() {
        this.ip = transactionParameters.getIp();
        this.port = transactionParameters.getPortString();
        // These literals are the same for every card request. Only the printer statuses and the
        // amount vary, and both come from transactionParameters.
        this.workstationID = "POS1";
        this.requestID = "0";
        this.typePayement = CardServiceRequestType.CardPayment;
        this.referenceNumber = "R01";
        this.languageCode = LanguageCode.fr;
        this.trxReferenceNumber = "R01";
        this.shiftNumber = "0";
        this.clerkID = "0";
        this.printerStatus = transactionParameters.getPrinterStatus();
        this.journalPrinterStatus = transactionParameters.getJournalPrinterStatus();
        this.eJournalStatus = EJournalStatus.Available;
        this.printerTicketHeader5 = "";
        this.printerTicketHeader4 = "";
        this.printerTicketHeader3 = "";
        this.printerTicketHeader2 = "";
        this.printerTicketHeader1 = "";
        this.printerTicketFooter5 = "";
        this.printerTicketFooter4 = "";
        this.printerTicketFooter3 = "";
        this.printerTicketFooter2 = "";
        this.printerTicketFooter1 = "";
        this.currency = Currency.CHF;
        this.totalAmount = transactionParameters.getTotalAmountString();
        this.cardCircuits = new String[]{};
        // The flow calls block until the terminal answers, so they run on a new thread. That
        // thread reads the fields set above when it executes, not when it is started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ping result is only logged; the payment flow starts whether the terminal
                    // answers the ping or not.
                    if (manager().PingTerminal()) {
                        Log.e(TAG, "OK");
                    } else {
                        Log.e(TAG, "NOT OK");
                    }
                    // Reading manager directly is fine here because manager() has just returned it
                    // without throwing. Float.toString gives the shortest decimal form, so 0.1f
                    // becomes BigDecimal 0.1 rather than the 0.100000001490116119384765625 that
                    // the float's exact binary value would give.
                    CardServiceResponse response = manager.StartCardServiceFlow(workstationID, typePayement,
                            languageCode, 0, 0, printerStatus,
                            journalPrinterStatus, eJournalStatus, currency, new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat())));
                    Log.e(TAG, response.getXMLData());
                    Bundle bundle = new Bundle();
                    // Results are compared as strings against each enum constant's toString(). The
                    // match is case-sensitive for every branch except LoggedOut.
                    if (response.getOverallResult().equals(CardServiceResponseOverallResult.Success.toString())) {
                        // Float.parseFloat throws NumberFormatException on a null or non-numeric
                        // total. That unchecked exception is not in the catch list, so the thread
                        // would end without sending any message.
                        bundle.putFloat("amount", Float.parseFloat(response.getTotalAmount()));
                        bundle.putString("currencyIso", response.getCurrency());
                        bundle.putString("trxReferenceNumber", response.getTrxReferenceNumber());
                        // obtainMessage(what, obj) stores the bundle in msg.obj, not in the
                        // message's data bundle, so the callback must read it from obj. The same
                        // holds for every bundle sent in this class.
                        handler.sendMessage(handler.obtainMessage(0, bundle));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.Aborted.toString())) {
                        handler.sendMessage(handler.obtainMessage(1));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.FlowTimedOut.toString())) {
                        // The payment flow maps FlowTimedOut to code 6, while the other card flows
                        // check TimedOut. A TimedOut result here therefore falls through to the
                        // final branch and is reported as 16.
                        handler.sendMessage(handler.obtainMessage(6));
                    } else if (response.getOverallResult().toUpperCase().equals(CardServiceResponseOverallResult.LoggedOut.toString().toUpperCase())) {
                        // Terminal logged out: activate it, then retry the payment
                        Thread.sleep(5000);
                        // Activation always sends PrinterStatus.Available, whatever printerStatus
                        // currently holds. Any of the three accepted results counts as activated.
                        ServiceResponse activateResponse = manager.StartActivationFlow(workstationID, languageCode, PrinterStatus.Available);
                        Log.e(TAG, activateResponse.getXMLData());
                        if (activateResponse.getOverallResult().equals(ServiceResponseOverallResult.Success.toString()) ||
                                activateResponse.getOverallResult().equals(ServiceResponseOverallResult.Activated.toString()) ||
                                activateResponse.getOverallResult().equals(ServiceResponseOverallResult.AlreadyActivated.toString())) {
                            Thread.sleep(5000);
                            // Re-enters this same Runnable on the current thread, so the ping and
                            // the payment run again with the fields' current values. Each further
                            // LoggedOut answer followed by a successful activation adds another
                            // nesting level and another five-second pause before and after
                            // activation.
                            run();
                        } else {
                            // The bundle created for this response is still empty at this point,
                            // so it carries only the two error keys: type_error 0 and an empty
                            // message_error.
                            bundle.putInt("type_error", 0);
                            bundle.putString("message_error", "");
                            handler.sendMessage(handler.obtainMessage(16, bundle));
                        }
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.PrintLastTicket.toString())) {
                        // Terminal asks for the last ticket to be printed before retrying the payment
                        Thread.sleep(5000);
                        // The reprint sends the same statuses, currency and amount as the payment;
                        // only the request type changes to TicketReprint.
                        CardServiceResponse reprintResponse = manager.StartCardServiceFlow(workstationID,
                                CardServiceRequestType.TicketReprint, languageCode, 0, 0, printerStatus,
                                journalPrinterStatus, eJournalStatus, currency, new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat())));
                        Log.e(TAG, reprintResponse.getXMLData());
                        if (reprintResponse.getOverallResult().equals(CardServiceResponseOverallResult.Success.toString())) {
                            Thread.sleep(5000);
                            // As in the activation branch, the whole payment, including the ping,
                            // is run again after a successful reprint.
                            run();
                        } else {
                            bundle.putInt("type_error", 0);
                            bundle.putString("message_error", "");
                            handler.sendMessage(handler.obtainMessage(16, bundle));
                        }
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.Failure.toString())) {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    } else {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | CloneNotSupportedException | ParserConfigurationException | SAXException | TransformerException | NoSuchAlgorithmException e) {
                    // Checked exceptions are printed and reported to the handler as error 16.
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type_error", 0);
                    bundle.putString("message_error", "");
                    handler.sendMessage(handler.obtainMessage(16, bundle));
                }
            }
        }).start();
    }

    /**
     * Starts a PaymentRefund for the absolute amount. Success reports 13, Aborted 1 and TimedOut
     * 6; any other result reports 16 with the error bundle, and so does any caught exception,
     * including a missing manager.
     */
    public void sendRequestRefundTransaction() {
        this.ip = transactionParameters.getIp();
        this.port = transactionParameters.getPortString();
        this.workstationID = "POS1";
        this.requestID = "0";
        this.typePayement = CardServiceRequestType.PaymentRefund;
        this.referenceNumber = "R01";
        this.languageCode = LanguageCode.fr;
        this.trxReferenceNumber = "R01";
        this.shiftNumber = "0";
        this.clerkID = "0";
        this.printerStatus = transactionParameters.getPrinterStatus();
        this.journalPrinterStatus = transactionParameters.getJournalPrinterStatus();
        this.eJournalStatus = EJournalStatus.Available;
        this.currency = Currency.CHF;
        // Writes the absolute value back into transactionParameters. For example, -25.5 becomes
        // 25.5, the flow sends 25.5, and later calls also read 25.5.
        transactionParameters.setTotalAmount(Math.abs(transactionParameters.getTotalAmountFloat()));
        this.totalAmount = transactionParameters.getTotalAmountString();
        this.cardCircuits = new String[]{};
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If there is no manager, manager() throws an IOException here, and the catch
                    // below turns it into message 16.
                    CardServiceResponse response = manager().StartCardServiceFlow(workstationID, typePayement,
                            languageCode, 0, 0, printerStatus, journalPrinterStatus,
                            eJournalStatus, currency, new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat())));
                    Log.e(TAG, response.getXMLData());
                    Bundle bundle = new Bundle();
                    if (response.getOverallResult().equals(CardServiceResponseOverallResult.Success.toString())) {
                        handler.sendMessage(handler.obtainMessage(13));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.Aborted.toString())) {
                        handler.sendMessage(handler.obtainMessage(1));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.TimedOut.toString())) {
                        handler.sendMessage(handler.obtainMessage(6));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.Failure.toString())) {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    } else {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | CloneNotSupportedException | ParserConfigurationException | SAXException | TransformerException e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type_error", 0);
                    bundle.putString("message_error", "");
                    handler.sendMessage(handler.obtainMessage(16, bundle));
                }
            }
        }).start();
    }

    public boolean createFile(Context ctx, String filePath) {
        return true;
    }

    public void sendStartMenu() {
    }

    /**
     * Asks the terminal to repeat its last card message. With a null or empty reference, a Success
     * result reports 15 carrying a RepeatLastMessageResponse. With a reference, Success instead
     * chains into a reversal or a refund, and that flow reports its own code (14 or 13). Aborted,
     * TimedOut, any other result and any caught exception map to 1, 6, 16 and 16.
     */
    public void sendRequestRepeatLastMessage(String reference) {
        this.ip = transactionParameters.getIp();
        this.port = transactionParameters.getPortString();
        this.workstationID = "POS1";
        this.requestID = "0";
        this.typePayement = CardServiceRequestType.RepeatLastMessage;
        this.referenceNumber = "R01";
        this.languageCode = LanguageCode.fr;
        this.trxReferenceNumber = "R01";
        this.shiftNumber = "0";
        this.clerkID = "0";
        this.printerStatus = transactionParameters.getPrinterStatus();
        this.journalPrinterStatus = transactionParameters.getJournalPrinterStatus();
        this.eJournalStatus = EJournalStatus.Available;
        this.currency = Currency.CHF;
        // Takes the absolute amount just as the refund does, so a reversal or refund chained from
        // here starts from the same positive value.
        transactionParameters.setTotalAmount(Math.abs(transactionParameters.getTotalAmountFloat()));
        this.totalAmount = transactionParameters.getTotalAmountString();
        this.cardCircuits = new String[]{};
        // This is a lambda, so this refers to the controller; in the anonymous Runnables of the
        // other methods, this inside run() would be the Runnable itself.
        new Thread(() -> {
            try {
                CardServiceResponse response = this.manager().StartCardServiceFlow(this.workstationID, typePayement,
                        languageCode, 0, 0, this.printerStatus, this.journalPrinterStatus,
                        eJournalStatus, currency, new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat())));
                Log.e(TAG, response.getXMLData());
                Bundle bundle = new Bundle();
                String result = response.getOverallResult();
                if (result.equals(CardServiceResponseOverallResult.Success.toString())) {
                    String trxReferenceNumber = response.getTrxReferenceNumber();
                    String amount = response.getTotalAmount();
                    // This local currency hides the field of the same name for the rest of the
                    // branch. The response's currency string is what goes into
                    // RepeatLastMessageResponse.
                    String currency = response.getCurrency();
                    if (reference != null && !reference.isEmpty()) {
                        // Last transaction matches the reference: reverse it, otherwise refund
                        if(reference.equals(trxReferenceNumber)) {
                            // Reversal and refund reassign typePayement and the other shared
                            // fields and start their own threads. This thread then ends without
                            // sending any message of its own.
                            sendRequestReversalTransaction();
                        } else
                            sendRequestRefundTransaction();
                    } else {
                        // putParcelable requires RepeatLastMessageResponse to be Parcelable. The
                        // callback finds it under the key repeatResponse inside the bundle in
                        // msg.obj.
                        bundle.putParcelable("repeatResponse", new RepeatLastMessageResponse(result, amount, trxReferenceNumber, currency));
                        handler.sendMessage(handler.obtainMessage(15, bundle));
                    }
                } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.Aborted.toString())) {
                    handler.sendMessage(handler.obtainMessage(1));
                } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.TimedOut.toString())) {
                    handler.sendMessage(handler.obtainMessage(6));
                } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.Failure.toString())) {
                    bundle.putInt("type_error", 0);
                    bundle.putString("message_error", "");
                    handler.sendMessage(handler.obtainMessage(16, bundle));
                } else {
                    bundle.putInt("type_error", 0);
                    bundle.putString("message_error", "");
                    handler.sendMessage(handler.obtainMessage(16, bundle));
                }
            } catch (IOException | InterruptedException | CloneNotSupportedException | ParserConfigurationException | SAXException | TransformerException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putInt("type_error", 0);
                bundle.putString("message_error", "");
                handler.sendMessage(handler.obtainMessage(16, bundle));
            }
        }).start();
    }

    /**
     * Starts a PaymentReversal for the absolute amount. Success reports 14, Aborted 1 and TimedOut
     * 6, and any other result reports 16. Caught exceptions, including a missing manager, are only
     * printed, so no message reaches the handler for them.
     */
    public void sendRequestReversalTransaction() {
        this.ip = transactionParameters.getIp();
        this.port = transactionParameters.getPortString();
        this.workstationID = "POS1";
        this.requestID = "0";
        this.typePayement = CardServiceRequestType.PaymentReversal;
        this.referenceNumber = "R01";
        this.languageCode = LanguageCode.fr;
        this.trxReferenceNumber = "R01";
        this.shiftNumber = "0";
        this.clerkID = "0";
        this.printerStatus = transactionParameters.getPrinterStatus();
        this.journalPrinterStatus = transactionParameters.getJournalPrinterStatus();
        this.eJournalStatus = EJournalStatus.Available;
        this.currency = Currency.CHF;
        // Even when called from the repeat flow, the amount is read and made absolute again here;
        // applying abs to a value that is already positive leaves it unchanged.
        transactionParameters.setTotalAmount(Math.abs(transactionParameters.getTotalAmountFloat()));
        this.totalAmount = transactionParameters.getTotalAmountString();
        this.cardCircuits = new String[]{};
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CardServiceResponse response = manager().StartCardServiceFlow(workstationID, typePayement,
                            languageCode, 0, 0, printerStatus, journalPrinterStatus,
                            eJournalStatus, currency, new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat())));
                    Log.e(TAG, response.getXMLData());
                    Bundle bundle = new Bundle();
                    if (response.getOverallResult().equals(CardServiceResponseOverallResult.Success.toString())) {
                        handler.sendMessage(handler.obtainMessage(14));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.Aborted.toString())) {
                        handler.sendMessage(handler.obtainMessage(1));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.TimedOut.toString())) {
                        handler.sendMessage(handler.obtainMessage(6));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.Failure.toString())) {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    } else {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | CloneNotSupportedException | ParserConfigurationException | SAXException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts a TicketReprint using the amount as stored, without taking its absolute value.
     * Success reports 7, Aborted 1, TimedOut 6 and anything else 16. Caught exceptions are only
     * printed and send no message, and the response XML is not logged.
     */
    public void sendRequestReprintTicket() {
        this.ip = transactionParameters.getIp();
        this.port = transactionParameters.getPortString();
        this.workstationID = "POS1";
        this.requestID = "0";
        this.typePayement = CardServiceRequestType.TicketReprint;
        this.referenceNumber = "R01";
        this.languageCode = LanguageCode.fr;
        this.trxReferenceNumber = "R01";
        this.shiftNumber = "0";
        this.clerkID = "0";
        this.printerStatus = transactionParameters.getPrinterStatus();
        this.journalPrinterStatus = transactionParameters.getJournalPrinterStatus();
        this.eJournalStatus = EJournalStatus.Available;
        // The header and footer fields are reset here just as in the payment method, but the flow
        // call below does not pass them.
        this.printerTicketHeader5 = "";
        this.printerTicketHeader4 = "";
        this.printerTicketHeader3 = "";
        this.printerTicketHeader2 = "";
        this.printerTicketHeader1 = "";
        this.printerTicketFooter5 = "";
        this.printerTicketFooter4 = "";
        this.printerTicketFooter3 = "";
        this.printerTicketFooter2 = "";
        this.printerTicketFooter1 = "";
        this.currency = Currency.CHF;
        this.totalAmount = transactionParameters.getTotalAmountString();
        this.cardCircuits = new String[]{};
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CardServiceResponse response = manager().StartCardServiceFlow(workstationID, typePayement,
                            languageCode, 0, 0, printerStatus, journalPrinterStatus,
                            eJournalStatus, currency, new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat())));
                    Bundle bundle = new Bundle();
                    if (response.getOverallResult().equals(CardServiceResponseOverallResult.Success.toString())) {
                        handler.sendMessage(handler.obtainMessage(7));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.Aborted.toString())) {
                        handler.sendMessage(handler.obtainMessage(1));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.TimedOut.toString())) {
                        handler.sendMessage(handler.obtainMessage(6));
                    } else if (response.getOverallResult().equals(CardServiceResponseOverallResult.Failure.toString())) {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    } else {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | CloneNotSupportedException | ParserConfigurationException | SAXException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the deactivation flow. Success, Deactivated or AlreadyDeactivated report 5, and any
     * other result reports 16. Caught exceptions are only printed and send no message.
     */
    public void sendDeactivateTerminal() {
        this.workstationID = "POS1";
        this.languageCode = LanguageCode.fr;
        // Sets the shared printerStatus to Available. The card send methods reassign it from
        // transactionParameters during their own setup, so a later card flow does not inherit this
        // value.
        this.printerStatus = PrinterStatus.Available;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse response = manager().StartDeactivationFlow(workstationID, languageCode, printerStatus);
                    if (response.getOverallResult().equals(ServiceResponseOverallResult.Success.toString()) ||
                            response.getOverallResult().equals(ServiceResponseOverallResult.Deactivated.toString()) ||
                            response.getOverallResult().equals(ServiceResponseOverallResult.AlreadyDeactivated.toString())) {
                        handler.sendMessage(handler.obtainMessage(5));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the TMS contact flow. Only Success reports 9; every other result reports 16. Caught
     * exceptions are only printed and send no message.
     */
    public void sendContactTMS() {
        this.workstationID = "POS1";
        this.languageCode = LanguageCode.fr;
        this.printerStatus = PrinterStatus.Available;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse response = manager().StartContactTMSFlow(workstationID, languageCode, printerStatus);
                    if (response.getOverallResult().equals(ServiceResponseOverallResult.Success.toString()))
                        handler.sendMessage(handler.obtainMessage(9));
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the final balance flow. Success or DayClosed report 11, and anything else reports 16.
     * Caught exceptions are only printed and send no message.
     */
    public void sendFinalBalance() {
        this.workstationID = "POS1";
        this.languageCode = LanguageCode.fr;
        this.printerStatus = PrinterStatus.Available;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse response = manager().StartFinalBalanceFlow(workstationID, languageCode, printerStatus);
                    if (response.getOverallResult().equals(ServiceResponseOverallResult.Success.toString()) ||
                            response.getOverallResult().equals(ServiceResponseOverallResult.DayClosed.toString())) {
                        handler.sendMessage(handler.obtainMessage(11));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the status flow. Success or DayClosed report 8, and anything else reports 16. Only the
     * status details arrive through the listeners; the message itself carries no data.
     */
    public void sendGetStatus() {
        this.workstationID = "POS1";
        this.languageCode = LanguageCode.fr;
        this.printerStatus = PrinterStatus.Available;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse response = manager().StartGetStatusFlow(workstationID, languageCode, printerStatus);
                    if (response.getOverallResult().equals(ServiceResponseOverallResult.Success.toString()) ||
                            response.getOverallResult().equals(ServiceResponseOverallResult.DayClosed.toString())) {
                        handler.sendMessage(handler.obtainMessage(8));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | SAXException | ParserConfigurationException
                        | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the restart flow. Success or DayClosed report 12, and anything else reports 16. Caught
     * exceptions are only printed and send no message.
     */
    public void sendRestartTerminal() {
        this.workstationID = "POS1";
        this.languageCode = LanguageCode.fr;
        this.printerStatus = PrinterStatus.Available;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse response = manager().StartRestartTerminalFlow(workstationID, languageCode, printerStatus);
                    if (response.getOverallResult().equals(ServiceResponseOverallResult.Success.toString()) ||
                            response.getOverallResult().equals(ServiceResponseOverallResult.DayClosed.toString())) {
                        handler.sendMessage(handler.obtainMessage(12));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the transmission flow. Only Success reports 10; every other result reports 16. Caught
     * exceptions are only printed and send no message.
     */
    public void sendTramistTrx() {
        this.workstationID = "POS1";
        this.languageCode = LanguageCode.fr;
        this.printerStatus = PrinterStatus.Available;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse response = manager().StartTransmissionFlow(workstationID, languageCode, printerStatus);
                    if (response.getOverallResult().equals(ServiceResponseOverallResult.Success.toString()))
                        handler.sendMessage(handler.obtainMessage(10));
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the activation flow with PrinterStatus.Available. Success, Activated or
     * AlreadyActivated report 4, and anything else reports 16. The payment method runs the same
     * flow on its own when the terminal answers LoggedOut.
     */
    public void sendActivateTerminal() {
        this.workstationID = "POS1";
        this.languageCode = LanguageCode.fr;
        this.printerStatus = PrinterStatus.Available;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse response = manager().StartActivationFlow(workstationID, languageCode, printerStatus);
                    Log.e(TAG, "sendActivateTerminal");
                    if (response.getOverallResult().equals(ServiceResponseOverallResult.Success.toString()) ||
                            response.getOverallResult().equals(ServiceResponseOverallResult.Activated.toString()) ||
                            response.getOverallResult().equals(ServiceResponseOverallResult.AlreadyActivated.toString())) {
                        handler.sendMessage(handler.obtainMessage(4));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(16, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Calls RequestAbort on a new thread and returns at once, so the caller does not wait on the
     * call. Unlike the other send methods, it sets no fields and sends no handler message; any
     * outcome reaches the callback only through the registered listeners.
     */
    public void sendAbortRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads manager directly instead of through manager(), so when no manager exists
                // the abort does nothing and throws nothing.
                if (manager != null) manager.RequestAbort();
            }
        }).start();
    }
}
