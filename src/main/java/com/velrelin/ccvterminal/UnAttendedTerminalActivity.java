/*
 * Drives a card terminal for unattended use from an Android screen, over one of two paths chosen
 * by the restApi flag. One path is a REST client that sends Retrofit calls through the
 * PiApiRestServiceModule services and targets restTerminal. The other is the in-process SDK, which
 * uses lazily created payment, token and terminal services and targets sdkTerminal. Each public
 * onClick method is an entry point that branches on that flag, and initialize must run first so
 * the matching terminal object exists. Flows pass state through shared fields: a card detection or
 * pre-authorisation result feeds a later payment or financial advice, a generated payment id feeds
 * recovery, and REST calls start a display-message poll that their own callbacks stop.
 */
package com.velrelin.ccvterminal;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.TokenApi;
import eu.elnerex.mapi.core.api.request.FinancialAdviceCancellationReasonCode;
import eu.elnerex.mapi.core.api.request.FinancialAdviceRequest;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptTextPlacement;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalDisplayText;
import eu.elnerex.mapi.core.terminal.TerminalDisplayTextWindow;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.pi_api.domain.DisplayMessage;
import eu.elnerex.pi_api.domain.EReceipt;
import eu.elnerex.pi_api.domain.PaymentRequest;
import eu.elnerex.pi_api.domain.PaymentResponse;
import eu.elnerex.pi_api.domain.Terminal;
import eu.elnerex.pi_api.domain.TerminalRequest;
import eu.elnerex.pi_api.domain.TerminalResponse;
import eu.elnerex.pi_api.domain.TokenRequest;
import eu.elnerex.pi_api.domain.TokenType;
import eu.elnerex.pi_api.domain.UserAction;
import eu.elnerex.pi_api.module.PiApiRestServiceModule;
import eu.elnerex.pi_api.service.PaymentService;
import eu.elnerex.pi_api.service.TerminalService;
import eu.elnerex.pi_api.service.TokenService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the hosting Activity rather than extending it, and uses it for toasts, dialogs, file
 * access and posting log lines to the UI thread; the fields below carry session state from one
 * button press to the next.
 */
public class UnAttendedTerminalActivity {
    /**
     * Built by createSdkTerminal and used by every SDK call; stays null until initialize runs with
     * restApi false.
     */
    public ExternalTerminal sdkTerminal;
    /**
     * Built by createRestTerminal and placed in every REST request; stays null until initialize
     * runs with restApi true.
     */
    public Terminal restTerminal;
    /**
     * Set only in refreshDisplayedSettings, so the SDK terminal is built with a null host unless
     * the saved settings were loaded first.
     */
    private String terminalIp;
    /**
     * Sale amount for delivery-box payments and, on the SDK path, the full amount of a financial
     * advice.
     */
    private BigDecimal amount;
    /**
     * Set from the token requestID after an SDK card detection and attached to the next SDK
     * payment as its reference number; payment success or error resets it to null so a later
     * payment is not tied to an old detection.
     */
    private Integer cardDetectionReferenceNumber;
    /**
     * Minimum and total amounts of a pre-authorisation; totalAmount is also the amount of a REST
     * financial advice.
     */
    private BigDecimal minimumAmount;
    private BigDecimal totalAmount;
    /**
     * Handler and runnable of the display-message poll; displayMessages replaces both on each call
     * and REST callbacks call removeCallbacks on them to stop the poll.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Constructor sets this to true; refreshDisplayedSettings can replace it from saved state, and
     * every onClick method reads it to pick a path.
     */
    private boolean restApi;

    /**
     * Id of the last delivery-box payment, generated before the request is sent; payment recovery
     * refuses to run while it is empty.
     */
    private String previousPaymentId;
    /**
     * Read by the card-detection follow-up timer: false after a detection succeeds, true once a
     * payment or abort starts, and only while it is still false does the timer abort.
     */
    private boolean cardDetectionFollowupActionInitiated = false;
    /**
     * Defaults to an empty state object; loadLastAppState replaces it with the parsed contents of
     * state.json.
     */
    private MapiDemoState appState = new MapiDemoState();
    /**
     * SDK service handles, each created on first use by its init method and then reused for the
     * life of this object.
     */
    private PaymentApi paymentService;

    private TokenApi tokenService;

    private TerminalApi terminalService;


    /**
     * Shared delegate that several SDK flows overwrite before their call; financial advice and
     * card validation hand whichever delegate is current to the SDK.
     */
    private TokenDelegate tokenDelegate;

    /**
     * REST service handles that the constructor fills from PiApiRestServiceModule.
     */
    @Inject
    TokenService tokenRestService;

    @Inject
    PaymentService paymentRestService ;

    @Inject
    TerminalService terminalRestService ;

    /**
     * Last TokenResult from an SDK card detection, abort or pre-authorisation, or from a REST
     * pre-authorisation; both financial-advice paths read its preAuthReference, and the SDK
     * pre-authorisation reads its requestID.
     */
    private TokenResult tokenSuccessResult;
    /**
     * Reason picked in the cancel dialog; it keeps the last choice between dialogs and starts as
     * null.
     */
    private FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode;
    /**
     * Output area for log; while it is null, log lines are dropped.
     */
    public TextView resultTextField ;
    Button paymentDeliveryboxSuccess ;
    Button paymentDeliveryboxFailed ;
    public Activity activity ;


    /**
     * Sets restApi to true before anything reads it, so initialize builds the REST terminal unless
     * refreshDisplayedSettings changes the flag first.
     */
    public UnAttendedTerminalActivity(Activity activity){
        this.activity= activity ;
        this.restApi = true;
        // The @Inject fields get the services PiApiRestServiceModule provides.
        PiApiRestServiceModule restServices = new PiApiRestServiceModule();
        tokenRestService = restServices.tokenRestService();
        paymentRestService = restServices.paymentRestService();
        terminalRestService = restServices.terminalRestService();
    }

    protected void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Must run before any onClick method; it builds only the terminal for the current restApi
     * value, so the other terminal field stays null.
     */
    public void initialize() {

        if (restApi) {
            createRestTerminal();
        } else {
            createSdkTerminal(ExternalTerminal.TerminalType.UNATTENDED_OPI_NL);
        }
    }

    /**
     * Both paths ask the terminal for its last ticket; the REST path reports through
     * terminalActionRestCall, the SDK path through a fresh terminalDelegate.
     */
    public void onClickRetrieveLastTicket() {
        if (restApi) {
            terminalActionRestCall(terminalRestService.retrieveLastTicket(new TerminalRequest.Builder().terminal(restTerminal).build()));
        } else {
            initTerminalService();
            terminalService.retrieveLastTicket(sdkTerminal, terminalDelegate());
        }
    }

    /**
     * SDK only; with restApi true this method does nothing.
     */
    public void onClickRetrieveOpenPreAuthorisations() {
        if (!restApi) {
            initTerminalService();
            terminalService.retrieveOpenPreAuthorisations(sdkTerminal, terminalDelegate());
        }
    }

    public void onClickCardDetection() {
        if (restApi) {
            restCardDetection();
        } else {
            cardDetection();
        }
    }

    /**
     * Recovery needs the id of an earlier delivery-box payment; with none recorded the user gets a
     * toast and no request is made.
     */
    public void onClickPaymentRecovery() {
        if (StringUtils.isEmpty(previousPaymentId)) {
            Toast.makeText(activity, "There was no successful previous payment recorded", Toast.LENGTH_LONG).show();
        } else {
            if (restApi) {
                terminalActionRestCall(terminalRestService.paymentRecovery(new TerminalRequest.Builder().paymentRequestId(previousPaymentId).terminal(restTerminal).build()));
            } else {
                paymentRecovery();
            }
        }
    }

    /**
     * Card validation exists only on the SDK path; the REST path shows a toast instead.
     */
    public void onClickCardValidation() {
        if (restApi) {
            Toast.makeText(activity, "This feature is currently not yet in the rest interface", Toast.LENGTH_LONG).show();
        } else {
            cardValidation();
        }
    }

    /**
     * The REST branch builds the abort call, while the SDK branch sends a silent abort on the
     * current connection.
     */
    public void onClickSilentAbort() {
        if (restApi) {
            paymentRestService.abort(new TerminalRequest.Builder().terminal(restTerminal).build());
        } else {
            abort(true);
        }
    }

    /**
     * The SDK branch sends the abort over a new connection instead of the existing one.
     */
    public void onClickSilentAbortOnNewConnection() {
        if (restApi) {
            paymentRestService.abort(new TerminalRequest.Builder().terminal(restTerminal).build());
        } else {
            abortOnNewConnection(true);
        }
    }

    /**
     * On the SDK path this makes the same call as the silent abort on a new connection.
     */
    public void onClickNormalAbort() {
        if (restApi) {
            Toast.makeText(activity, "Normal abort not possible via Rest API", Toast.LENGTH_LONG).show();
        } else {
            abortOnNewConnection(true);
        }
    }

    /**
     * The false argument means no Mifare support; the card variant below passes true.
     */
    public void onClickPreAuthorisation() {
        if (restApi) {
            restPreAuthorisation(false);
        } else {
            preAuthorisation(false);
        }
    }

    public void onClickPreAuthorisationMifareCards() {
        if (restApi) {
            restPreAuthorisation(true);
        } else {
            preAuthorisation(true);
        }
    }

    /**
     * On the SDK path this prepares the token delegate and opens the reason dialog; the dialog is
     * shown only on API 24 and up because askReasonCode uses java.util.stream.Stream, so on older
     * devices the press does nothing after the delegate is set.
     */
    public void onClickCancelPreAuthorisation() {
        if (restApi) {
            Toast.makeText(activity, "Cancel PreAuthorisation not possible via Rest API", Toast.LENGTH_LONG).show();
        } else {
            setupTokenDelegate();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                askReasonCode();
            }
        }
    }

    /**
     * Builds the dialog labels from the enum names, lowercased with underscores turned into
     * spaces, so a constant named A_B shows as "a b"; nothing is selected at first, so pressing OK
     * without a choice leaves the previous reason in the field, null on first use.
     */
    private void askReasonCode(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] cancellationReasonCodes = Stream.of(FinancialAdviceCancellationReasonCode.values())
                .map(r -> r.name().replace("_", " ").toLowerCase(Locale.ROOT))
                .toArray(String[]::new);

        builder.setTitle("Cancel reason");
        builder.setSingleChoiceItems(cancellationReasonCodes, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Reverses the label transform, spaces back to underscores and uppercase, to
                // recover the enum constant; this works because the label was built from the
                // constant name.
                financialAdviceCancellationReasonCode = FinancialAdviceCancellationReasonCode.valueOf(cancellationReasonCodes[i].replace(" ", "_").toUpperCase(Locale.ROOT));
            }
        });


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs the financial advice with the chosen reason; with a non-null reason
                // financialAdvice settles the amount as zero.
                financialAdvice(financialAdviceCancellationReasonCode);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Shows through runOnUiThread so the dialog can be built from any thread.
        activity.runOnUiThread(builder::show);
    }

    /**
     * The SDK path installs the shared token delegate first, because financialAdvice passes that
     * field to the SDK.
     */
    public void onClickFinancialAdvice() {
        if (restApi) {
            restFinancialAdvice();
        } else {
            setupTokenDelegate();
            financialAdvice(null);
        }
    }

    /**
     * German Eichrecht data is only sent on the SDK path; with restApi true nothing happens.
     */
    public void onClickFinancialAdviceGermanEichrecht() {
        if (!restApi) {
            setupTokenDelegate();
            financialAdvice(null, true);
        }
    }

    /**
     * Simulates a successful delivery; the boolean is what the terminal receives when it asks
     * whether goods were handed out.
     */
    public void onClickPaymentDeliveryBoxSuccess() {
        if (restApi) {
            restPaymentDeliveryBox(true, false);
        } else {
            paymentDeliveryBox(true);
        }
    }

    public void onClickPaymentDeliveryBoxSuccessWithEReceipt() {
        if (restApi) {
            restPaymentDeliveryBox(true, true);
        } else {
            paymentDeliveryBox(true, true);
        }
    }

    /**
     * SDK only; sends a payment with German Eichrecht data and no e-receipt texts.
     */
    public void onClickPaymentDeliveryBoxSuccessWithGermanEichrecht() {
        if (!restApi) {
            paymentDeliveryBox(true, false, true);
        }
    }

    /**
     * Builds a callback per payment that captures deliverySuccessful and answers the terminal's
     * delivery-box question with it; the other callbacks only log, apart from resetting
     * cardDetectionReferenceNumber.
     */
    private PaymentDelegate paymentDelegate(boolean deliverySuccessful) {
        return new PaymentDelegate() {
            @Override
            public void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest subTextRequest) {
                logCustomerDisplayMessages(mainTextRequest, subTextRequest);
            }

            @Override
            public void onDeliverGoodsOrServices(DeliveryBoxCallback deliveryBoxCallback) {
                // The answer goes back to the terminal before logging, so the payment can go on
                // regardless of the UI.
                deliveryBoxCallback.proceed(deliverySuccessful);
                String str_deliverySuccessful = deliverySuccessful ? "Goods Delivered" : "Goods Not Delivered";
                log("Deliver Goods Or Services: ".concat(str_deliverySuccessful));
            }

            @Override
            public void onPaymentSuccess(PaymentResult paymentResult) {
                log("PaymentResult: " + paymentResult.toString());
                // Resets the link to the card detection so the next payment starts without a
                // reference number.
                cardDetectionReferenceNumber = null;
            }

            @Override
            public void onError(Error error) {
                log("onError: " + error.mapiError().name());
                // An error also ends the link, so a failed payment does not pass its reference on
                // to a retry.
                cardDetectionReferenceNumber = null;
            }

            @Override
            public void printJournalReceipt(PaymentReceipt paymentReceipt) {
                log("[ PaymentService ]: Print journal receipt ");
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
                log("[ PaymentService ]: Print Merchant receipt ");
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
                log("[ PaymentService ]: Print Customer receipt ");

            }

            @Override
            public void eReceipt(EReceiptRequest eReceiptRequest) {
                log(eReceiptRequest.toString());
            }
        };
    }

    /**
     * Installs the token delegate used by financial advice, cancellation and card validation;
     * success and the e-receipt callback are ignored, and errors are logged.
     */
    private void setupTokenDelegate() {
        tokenDelegate = new TokenDelegate() {
            @Override
            public void onTokenSuccess(TokenResult result) {

            }

            @Override
            public void onError(Error error) {
                log("[ TokenService ]: CardFinancialAdvice error");
                // Retry the financial advice after 10 seconds when the terminal is unavailable
                if (error.result() != null && ResultState.DEVICE_UNAVAILABLE.equals(error.result().resultState())) {
                    // Each failure with DEVICE_UNAVAILABLE schedules one more attempt on a new
                    // Timer thread; the retry calls financialAdvice with no reason code and
                    // without German Eichrecht, and it repeats every 10 seconds while the device
                    // stays unavailable and tokenDelegate still holds this delegate.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            financialAdvice(null);
                        }
                    }, 10 * 1000);
                }
            }

            @Override
            public void printJournalReceipt(PaymentReceipt paymentReceipt) {
                log("[ Tokenservice ]: Print journal receipt ");

            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
                log("[ Tokenservice ]: Print Merchant receipt ");
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
                log("[ Tokenservice ]: Print Customer receipt ");

            }

            @Override
            public void eReceipt(EReceiptRequest eReceiptRequest) {

            }
        };
    }

    /**
     * Returns a new delegate for each terminal administration call; it logs receipt callbacks and
     * leaves success, error and e-receipt results unhandled.
     */
    private TerminalDelegate terminalDelegate() {
        return new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult paymentAdministrationResult) {

            }

            @Override
            public void onError(Error error) {
                error.result();
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
                log("[ PaymentAdministrationService ]: Print Customer receipt ");

            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
                log("[ PaymentAdministrationService ]: Print Merchant receipt ");

            }

            @Override
            public void printJournalReceipt(PaymentReceipt paymentReceipt) {
                log("[ PaymentAdministrationService ]: Print Journal receipt ");

            }

            @Override
            public void eReceipt(EReceiptRequest eReceiptRequest) {

            }
        };
    }

    /**
     * Builds two e-receipt text blocks, one placed as a header and one as a footer, each with a
     * single line; the REST e-receipt in restPaymentDeliveryBox carries the same two texts.
     */
    private List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequest(){
        List<String> eReceiptAdditionalTextHeader = new ArrayList<>();
        List<String> eReceiptAdditionalTextFooter = new ArrayList<>();
        eReceiptAdditionalTextHeader.add("Welcome To My shop");
        eReceiptAdditionalTextFooter.add("Thank You For Coming");

        EReceiptAdditionalTextRequest eReceiptAdditionalTextRequestHeader =
                new EReceiptAdditionalTextRequest(EReceiptTextPlacement.HEADER, eReceiptAdditionalTextHeader);
        EReceiptAdditionalTextRequest eReceiptAdditionalTextRequestFooter =
                new EReceiptAdditionalTextRequest(EReceiptTextPlacement.FOOTER, eReceiptAdditionalTextFooter);

        List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList = new ArrayList<>();
        eReceiptAdditionalTextRequestList.add(eReceiptAdditionalTextRequestHeader);
        eReceiptAdditionalTextRequestList.add(eReceiptAdditionalTextRequestFooter);
        return eReceiptAdditionalTextRequestList ;
    }

    /**
     * Simulates a failed delivery, so the terminal is told the goods were not handed out.
     */
    public void onClickPaymentDeliveryBoxFailed() {
        if (restApi) {
            restPaymentDeliveryBox(false, false);
        } else {
            paymentDeliveryBox(false);
        }
    }

    public void onClickReadCardUID() {
        if (restApi) {
            terminalActionRestCall(terminalRestService.readMifareUID(new TerminalRequest.Builder().terminal(restTerminal).build()));
        } else {
            readCardUID();
        }
    }

    /**
     * Uses a local delegate rather than the shared field, so reading a card UID does not replace
     * the delegate a financial advice would later use.
     */
    private void readCardUID() {
        initTerminalService();
        TokenDelegate tokenDelegate = new TokenDelegate() {
            @Override
            public void cardUID(String uid) {
                log("[TokenService] CardUID: " + uid);
            }

            @Override
            public void onTokenSuccess(TokenResult result) {
                log("[TokenService] OnTokenSuccess: " + result.toString());
            }

            @Override
            public void onError(Error error) {
                log("[TokenService] OnTokenError " + error.toString());
            }
        };
        terminalService.readMifareUID(sdkTerminal, tokenDelegate);
    }

    /**
     * The SDK path passes the terminal with shift number 1 applied; the REST terminal carries
     * shift "1" from createRestTerminal.
     */
    public void onClickGetTransactionOverview() {
        if (restApi) {
            terminalActionRestCall(terminalRestService.transactionOverview(new TerminalRequest.Builder().terminal(restTerminal).build()));
        } else {
            initTerminalService();
            terminalService.transactionOverview(sdkTerminal.shiftNumber(1), terminalDelegate());
        }
    }

    public void onClickPerformPeriodClosing() {
        if (restApi) {
            terminalActionRestCall(terminalRestService.periodClosing(new TerminalRequest.Builder().terminal(restTerminal).build()));
        } else {
            initTerminalService();
            terminalService.periodClosing(sdkTerminal, terminalDelegate());
        }
    }

    /**
     * SDK only; a partial period closing has no REST branch here.
     */
    public void onClickPerformPartialPeriodClosing() {
        if (!restApi) {
            initTerminalService();
            terminalService.partialPeriodClosing(sdkTerminal, terminalDelegate());
        }
    }

    public void onClickCardCircuits() {
        if (restApi) {
            terminalActionRestCall(terminalRestService.brands(new TerminalRequest.Builder().terminal(restTerminal).build()));
        } else {
            initTerminalService();
            terminalService.cardCircuits(sdkTerminal, terminalDelegate());
        }
    }

    public void onClickStatus() {
        if (restApi) {
            terminalActionRestCall(terminalRestService.status(new TerminalRequest.Builder().terminal(restTerminal).build()));
        } else {
            initTerminalService();
            terminalService.status(sdkTerminal, terminalDelegate());
        }
    }

    /**
     * Shorter overloads that default the e-receipt and German Eichrecht flags to false.
     */
    private void paymentDeliveryBox(boolean deliverySuccessful) {
        paymentDeliveryBox(deliverySuccessful, false, false);
    }

    private void paymentDeliveryBox(boolean deliverySuccessful, boolean includeEReceipt) {
        paymentDeliveryBox(deliverySuccessful, includeEReceipt, false);
    }

    private void paymentDeliveryBox(boolean deliverySuccessful, boolean includeEReceipt, boolean germanEichrecht) {
        // Marks the card-detection follow-up as done, so a pending follow-up timer will not abort
        // this payment.
        cardDetectionFollowupActionInitiated = true;
        initialisePaymentService();

        // The id is stored before the request is sent, so recovery can target this payment even if
        // no result comes back.
        previousPaymentId = Id.generate();

        // A SALE in EUR for the configured amount, with lastReceiptNumber fixed at "1".
        Payment.PaymentBuilder paymentBuilder = Payment.builder()
                .type(Payment.Type.SALE)
                .requestId(previousPaymentId)
                .amount(new Money(amount, Currency.getInstance("EUR")))
                .lastReceiptNumber("1");

        // Links the sale to an earlier card detection when one is still pending; the delegate
        // resets the number once the payment ends.
        if (null != cardDetectionReferenceNumber) {
            paymentBuilder.referenceNumber(cardDetectionReferenceNumber);
        }
        if (includeEReceipt) {
            paymentBuilder.eReceiptAdditionalTextRequestList(eReceiptAdditionalTextRequest());
        }
        if (germanEichrecht) {
            paymentBuilder.germanEichrecht(new GermanEichrecht("3031323334", "3031323334"));
        }

        paymentService.payment(sdkTerminal.shiftNumber(1), paymentBuilder.build(),
                paymentDelegate(deliverySuccessful));
    }

    /**
     * Sends a REST sale and starts the display poll; a 201 reply means the terminal needs an
     * action, and a 200 reply is taken as the end result, which stops the poll.
     */
    private void restPaymentDeliveryBox(boolean deliverySuccessful, boolean withEReceipt) {
        previousPaymentId = Id.generate();
        PaymentRequest.Builder payment = new PaymentRequest.Builder()
                .amount(amount)
                .currency("EUR")
                .requestId(previousPaymentId)
                .paymentType(Payment.Type.SALE)
                .terminal(restTerminal);
        if (withEReceipt) {
            payment.eReceipt(new EReceipt(Collections.singletonList("Welcome To My shop"), null, Collections.singletonList("Thank You For Coming")));
        }
        paymentRestService.payment(payment.build()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.code() == 201 && response.body() != null) {

                    // Reads userActionRequired from the reply; valueOf throws
                    // IllegalArgumentException for any value that is not a UserAction constant.
                    UserAction userAction = UserAction.valueOf(response.body().get("userActionRequired").getAsString());
                    if (userAction.equals(UserAction.DELIVERYBOX)) {
                        // Answers the delivery-box step with the caller's success flag through a
                        // separate REST call.
                        deliveryBox(deliverySuccessful);
                    }

                } else if (response.code() == 200) {
                    System.out.println(response.body());
                    response.body();
                    if (response.errorBody() != null) {
                        try {
                            PaymentResponse pp  = new Gson().fromJson(response.errorBody().string(), PaymentResponse.class) ;
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // Removes pending poll posts and drops the runnable once the final result has
                    // arrived.
                    handler.removeCallbacks(runnable);
                    runnable = null;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                System.out.println("Failed");
            }

        });
        // Polling starts right after the payment is queued, so display messages are fetched while
        // the terminal works.
        displayMessages();
    }

    /**
     * new Handler() binds to the Looper of the calling thread, so this must run on a thread that
     * has one, such as the main thread. Each run queues one displayMessage request and reposts
     * itself after 3000 ms. Each call replaces handler and runnable, so only the latest poll can
     * be stopped through the fields.
     */
    private void displayMessages(){
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                paymentRestService.displayMessage().enqueue(new Callback<DisplayMessage>() {
                    @Override
                    public void onResponse(Call<DisplayMessage> call, Response<DisplayMessage> response) {
                        if (response.body() != null) {
                            String body = response.body().toString();
                        }
                    }
                    @Override
                    public void onFailure(Call<DisplayMessage> call, Throwable t) {
                    }
                });
                // Reschedule the task after a delay (in milliseconds)
                handler.postDelayed(this, 3000); // Poll every 3 seconds
            }
        };
        // Initially start the polling
        handler.post(runnable);
        // Also runs the task once on a plain thread; that run reposts onto the same handler, so
        // removeCallbacks with this runnable clears every pending post.
        new Thread(runnable).start();
    }
    /**
     * Sends the delivery result as a DeliveryBoxCallback and stops the poll when any response
     * arrives; the runnable field is kept, unlike in the final-result branches.
     */
    private void deliveryBox(boolean deliverySuccessful) {
        paymentRestService.deliveryBox(new eu.elnerex.pi_api.domain.DeliveryBoxCallback(deliverySuccessful)).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                PaymentResponse body = response.body();
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable throwable) {
                System.out.println(throwable);
            }
        });
    }


    /**
     * REST card detection asks for a CARD token and stops the poll on a 200 reply; the result is
     * not stored, so cardDetectionReferenceNumber and tokenSuccessResult keep their earlier
     * values.
     */
    private void restCardDetection() {
        tokenRestService.token(new TokenRequest.Builder().tokenType(TokenType.CARD).terminal(restTerminal).build()).enqueue(new Callback<TokenResult>() {
            @Override
            public void onResponse(Call<TokenResult> call, Response<TokenResult> response) {
                if (response.code() == 200) {
                    TokenResult pr = response.body();
                    if (response.errorBody() != null) {
                        try {
                            PaymentResponse pp  = new Gson().fromJson(response.errorBody().string(), PaymentResponse.class) ;
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    handler.removeCallbacks(runnable);
                    runnable = null;
                }
            }

            @Override
            public void onFailure(Call<TokenResult> call, Throwable t) {
                System.out.println("Failed");
            }

        });
        displayMessages();
    }

    /**
     * Each of the two texts is logged only when present, so a call may log none, one or both.
     */
    private void logCustomerDisplayMessages(MainTextRequest mainTextRequest, DisplayTextRequest subTextRequest) {
        if (null != mainTextRequest) {
            log(String.format("[ TokenService ]: Customer Display MainText: %s", mainTextRequest.text()));
        }
        if (null != subTextRequest) {
            log(String.format("[ TokenService ]: Customer Display SubText: %s", subTextRequest.text()));
        }
    }

    /**
     * SDK card detection with Mifare support and TRACKING purpose; on success it keeps the result,
     * saves its requestID as the reference for the next payment, arms the follow-up timer and
     * tells the user a follow-up action is needed.
     */
    private void cardDetection() {
        tokenDelegate = new TokenDelegate() {
            @Override
            public void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest subTextRequest) {
                logCustomerDisplayMessages(mainTextRequest, subTextRequest);
            }

            @Override
            public void onTokenSuccess(TokenResult result) {
                log("TokenResult: " + result.toString());
                setTokenSuccessResult(result);
                // Integer.valueOf throws NumberFormatException if requestID is not a decimal
                // integer; for "42" the next payment gets reference number 42.
                cardDetectionReferenceNumber = Integer.valueOf(result.requestID());
                // Cleared before the timer starts, so the timer sees false unless a payment or
                // abort starts in the meantime.
                cardDetectionFollowupActionInitiated = false;
                startFollowupTimer();
                showFollowupDialog();
            }

            @Override
            public void onError(Error error) {
                log("[ TokenService ]: CardDetection error");
            }

            @Override
            public void cardUID(String uid) {

            }
        };
        initialiseTokenService();
        sdkTerminal.supportMifareCards(true);
        tokenService.token(sdkTerminal, TokenPurpose.TRACKING, tokenDelegate);
    }

    /**
     * One-shot timer: after 175 000 ms on its own thread it sends a silent abort unless a payment
     * or abort has set the follow-up flag.
     */
    private void startFollowupTimer() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (!cardDetectionFollowupActionInitiated) {
                    abort(true);
                }
            }
        }, 175 * 1000);
    }

    /**
     * Built inside runOnUiThread because it is called from the token callback; the OK button only
     * closes the dialog, and the timer runs whatever the user does.
     */
    private void showFollowupDialog() {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("CardDetection followup action required. When no followup action is initiated within 180 seconds, the CardDetection will automatically be aborted. \n\n " +
                            "Possible followup actions: \n " +
                            "- CardPayment \n " +
                            "- Abort")
                    .setTitle("Followup Action Required")
                    .setCancelable(true)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.setTitle("Followup Action Required");
            alert.show();
        });

    }

    /**
     * previousPaymentId is non-empty here because onClickPaymentRecovery checks it before calling.
     */
    private void paymentRecovery() {
        initTerminalService();
        terminalService.recoverPayment(sdkTerminal, previousPaymentId, terminalDelegate());
    }

    /**
     * Installs the shared delegate, so card validation errors with DEVICE_UNAVAILABLE also
     * schedule the financial-advice retry that delegate contains.
     */
    private void cardValidation() {
        initialiseTokenService();
        setupTokenDelegate();
        tokenService.validateCard(sdkTerminal, tokenDelegate);
    }

    /**
     * SDK terminal on port 4100 with compatibility port 4102 in dual-socket mode, with the printer
     * reported as available and transaction information requested; it sets its own wait-for-card
     * and wait-for-follow-up screen texts.
     */
    public void createSdkTerminal(ExternalTerminal.TerminalType terminalType) {
        sdkTerminal = ExternalTerminal.builder()
                .ipAddress(terminalIp)
                .port(4100)
                .compatibilityPort(4102)
                .printerStatus(PrinterStatusType.AVAILABLE)
                .terminalType(terminalType)
                .socketMode(ExternalTerminal.SocketMode.DUAL_SOCKET)
                .terminalDisplayText(Arrays.asList(
                        new TerminalDisplayText(TerminalDisplayTextWindow.SCREEN_WAIT_FOR_CARD, Arrays.asList("We will use your", "card to retrieve", "the moment of", "parking entry")),
                        new TerminalDisplayText(TerminalDisplayTextWindow.SCREEN_AT_WAIT_FOR_FOLLOW_UP, Arrays.asList("Your parking fee", "is being", "calculated...")))
                ).requestTransactionInformation(true)
                .build();
    }

    /**
     * REST terminal at the loopback address with shift "1"; its language code is the country code
     * the application reports for the point of sale.
     */
    public void createRestTerminal() {
        String countryCode = MyApplication.getPointOfSaleInfos().getCountry().getCode();
        restTerminal = new Terminal.Builder()
                .ipAddress("127.0.0.1")
                .languageCode(countryCode)
                .terminalOperatingEnvironment("UNATTENDED")
                .terminalAccessProtocol("OPI_NL")
                .socketMode("DUAL_SOCKET")
                .shiftNumber("1")
                .build();
    }


    /**
     * Marks the follow-up as done so the timer will not abort a second time; a success replaces
     * tokenSuccessResult, so a later financial advice works from this result.
     */
    private void abort(Boolean silent) {
        cardDetectionFollowupActionInitiated = true;
        tokenDelegate = new TokenDelegate() {
            @Override
            public void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest subTextRequest) {
                logCustomerDisplayMessages(mainTextRequest, subTextRequest);
            }

            @Override
            public void onTokenSuccess(TokenResult result) {
                log("TokenResult: " + result.toString());
                setTokenSuccessResult(result);
            }

            @Override
            public void onError(Error error) {
                log(String.format("[ TokenService ]: %s", error.toString()));
            }
        };
        initialiseTokenService();
        tokenService.abort(silent, sdkTerminal, tokenDelegate);
    }

    /**
     * Same as abort, but the SDK sends the abort over a new connection.
     */
    private void abortOnNewConnection(Boolean silent) {
        cardDetectionFollowupActionInitiated = true;
        tokenDelegate = new TokenDelegate() {
            @Override
            public void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest subTextRequest) {
                logCustomerDisplayMessages(mainTextRequest, subTextRequest);
            }

            @Override
            public void onTokenSuccess(TokenResult result) {
                log("TokenResult: " + result.toString());
                setTokenSuccessResult(result);
            }

            @Override
            public void onError(Error error) {
                log(String.format("[ AbortOnNewConnection OnError ]: %s", error.toString()));
            }
        };
        initialiseTokenService();
        tokenService.abortOnNewConnection(silent, sdkTerminal, tokenDelegate);
    }


    /**
     * SDK pre-authorisation in EUR for an EV-charging setting with TRACKING purpose; Mifare
     * support is switched on for the terminal before the request.
     */
    private void preAuthorisation(boolean supportMifareCards) {
        initialisePaymentService();
        tokenDelegate = new TokenDelegate() {
            @Override
            public void onTokenSuccess(TokenResult result) {
                log("PreAuthorisation TokenResult: " + result.toString());
                setTokenSuccessResult(result);
            }

            @Override
            public void onError(Error error) {
                log(String.format("[ PreAuthorisation OnError ]: %s", error.toString()));
            }

            @Override
            public void cardUID(String uid) {

            }
        };

        PreAuthorisationRequest.PreAuthorisationRequestBuilder preAuthorisationRequestBuilder = PreAuthorisationRequest.builder()
                .minimumAmount(Money.EUR(minimumAmount))
                .totalAmount(Money.EUR(totalAmount))
                .environment(Environment.EVCHARGING)
                .tokenPurpose(TokenPurpose.TRACKING);
        sdkTerminal.supportMifareCards(true);
        // When an earlier token result exists, its requestID becomes the reference number, so a
        // requestID of "42" gives referenceNumber 42, and a non-numeric id throws
        // NumberFormatException.
        if (null != tokenSuccessResult) {

            paymentService.preAuthorisation(sdkTerminal, preAuthorisationRequestBuilder.referenceNumber(Integer.valueOf(tokenSuccessResult.requestID())).build(), tokenDelegate);
        } else {
            paymentService.preAuthorisation(sdkTerminal, preAuthorisationRequestBuilder.build(), tokenDelegate);
        }
    }

    /**
     * REST pre-authorisation: an AUTHORISE payment of totalAmount with minimumAmount as the
     * minimum capture amount, a CARD token and the caller's Mifare flag.
     */
    private void restPreAuthorisation(boolean supportMifareCards) {
        paymentRestService.payment(new PaymentRequest.
                Builder().
                paymentType(Payment.Type.AUTHORISE).
                terminalEnvironment(Environment.EVCHARGING.toString()).
                currency("EUR").
                amount(totalAmount).
                minimumCaptureAmount(minimumAmount).
                tokenType(TokenType.CARD).
                terminal(restTerminal).
                supportMifareCards(supportMifareCards).
                build()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.code() == 200) {
                    System.out.println(response.body());
                    // Maps the 200 body onto a TokenResult and stores it, so the preAuthReference
                    // it carries is what restFinancialAdvice sends next; JSON fields absent from
                    // the body stay null.
                    setTokenSuccessResult(new Gson().fromJson(response.body(), TokenResult.class));
                    if (response.errorBody() != null) {
                        try {
                            PaymentResponse pp  = new Gson().fromJson(response.errorBody().string(), PaymentResponse.class) ;
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    handler.removeCallbacks(runnable);
                    runnable = null;
                } else {
                    try {
                        if (response.errorBody() != null) {
                            response.errorBody().string();
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                System.out.println("Failed");
            }

        });
        displayMessages();


    }


    /**
     * REST financial advice for totalAmount in EUR; the auth reference and its version come from
     * the stored pre-authorisation result and are sent as null when there is none, and the
     * e-receipt carries the same header and footer texts as the SDK list.
     */
    private void restFinancialAdvice() {
        paymentRestService.payment(new PaymentRequest.
                Builder().
                terminalEnvironment(Environment.EVCHARGING.toString()).
                currency("EUR").
                amount(totalAmount).
                terminal(restTerminal).
                authReference(tokenSuccessResult != null && tokenSuccessResult.preAuthReference() != null ? tokenSuccessResult.preAuthReference().authReference() : null).
                authReferenceVersion(tokenSuccessResult != null && tokenSuccessResult.preAuthReference() != null ? tokenSuccessResult.preAuthReference().version() : null).
                eReceipt(new EReceipt(Collections.singletonList("Welcome To My shop"), null, Collections.singletonList("Thank You For Coming"))).
                build()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.code() == 200) {
                    System.out.println(response.body());
                    JsonObject body = response.body();
                    if (response.errorBody() != null) {
                        try {
                            PaymentResponse pp  = new Gson().fromJson(response.errorBody().string(), PaymentResponse.class) ;
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    handler.removeCallbacks(runnable);
                    runnable = null;
                } else {
                    try {
                        if (response.errorBody() != null) {
                            response.errorBody().string();
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                }


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }

        });
        displayMessages();

    }

    /**
     * Shared sender for REST terminal actions: it queues the call, starts the display poll, and on
     * a 200 reply parses the body into a TerminalResponse and stops the poll.
     */
    private void terminalActionRestCall(Call<JsonObject> restCall) {
        restCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.code() == 200) {
                    TerminalResponse pr = null;
                    if (response.body() != null) {
                        pr = new Gson().fromJson(response.body().toString(), TerminalResponse.class);
                    }
                    if (response.errorBody() != null) {
                        pr = new Gson().fromJson(response.errorBody().toString(), TerminalResponse.class);
                    }

                    handler.removeCallbacks(runnable);
                    runnable = null;

                }


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                System.out.println("Failed");
            }

        });
        displayMessages();
    }

    private void setTokenSuccessResult(TokenResult tokenSuccessResult) {
        this.tokenSuccessResult = tokenSuccessResult;
    }

    /**
     * Shorter overload that defaults German Eichrecht to false.
     */
    private void financialAdvice(FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode) {
        financialAdvice(financialAdviceCancellationReasonCode, false);
    }

    /**
     * Runs only after a pre-authorisation has left a preAuthReference; otherwise it shows a toast.
     * The amount is amount when no reason is given, so 12.50 sends EUR 12.50, and any reason sends
     * EUR 0. The current tokenDelegate field gets the result.
     */
    private void financialAdvice(FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode, boolean withGermanEichrecht) {
        initialisePaymentService();
        if (null != tokenSuccessResult && tokenSuccessResult.preAuthReference() != null) {
            // A cancellation reason settles the pre-authorisation with a zero amount
            FinancialAdviceRequest financialAdviceRequest = FinancialAdviceRequest.builder()
                    .totalAmount(financialAdviceCancellationReasonCode == null ? Money.EUR(amount) : Money.EUR(0))
                    .environment(Environment.EVCHARGING)
                    .preAuthReferenceRequest(tokenSuccessResult.preAuthReference())
                    .eReceiptAdditionalTextRequestList(eReceiptAdditionalTextRequest())
                    .financialAdviceCancellationReasonCode(financialAdviceCancellationReasonCode)
                    .germanEichrecht(withGermanEichrecht ? new GermanEichrecht("3031323334", "3031323334") : null)
                    .build();
            paymentService.financialAdvice(sdkTerminal, financialAdviceRequest, tokenDelegate);
        } else {
            Toast.makeText(activity, "You can only perform a CardFinancialAdvice after having performed a CardPreAuthorisation", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts to the UI thread so callbacks from SDK, Retrofit or Timer threads can write to the
     * text view; each entry is wrapped in blank lines.
     */
    private void log(String log) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != resultTextField) {
                    resultTextField.append(String.format( "\n\n%s\n\n", log));
                }
            }
        });
    }

    /**
     * Reads state.json from the app's private files into one byte array sized to the file length;
     * if the read throws IOException, as it does for a missing file, state stays null and a fresh
     * default state is used.
     */
    private void loadLastAppState() {
        String state = null;
        try {
            File file = activity.getApplicationContext().getFileStreamPath("state.json");
            // The file length is cast to int, and the single read call fills the array with as
            // many bytes as it returns.
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            // Decodes with the platform default charset, which is UTF-8 on Android.
            state = new String(bytes);
        } catch (IOException e) {
            Log.e("TerminalActivity", "Unable to read previous app state");
        }
        appState = state != null ? new Gson().fromJson(state, MapiDemoState.class) : new MapiDemoState();
    }

    /**
     * Copies the "OPI-NL" settings into the fields; the BigDecimal constructor throws
     * NumberFormatException if a stored amount is not a valid number.
     */
    private void refreshDisplayedSettings() {
        terminalIp = appState.getUnAttendedHostname("OPI-NL");
        amount = new BigDecimal(appState.getUnAttendedAmount("OPI-NL"));
        minimumAmount = new BigDecimal(appState.getUnAttendedMinimumAmount("OPI-NL"));
        totalAmount = new BigDecimal(appState.getUnAttendedTotalAmount("OPI-NL"));

        // Can switch between the REST and SDK paths, but the terminal objects are only rebuilt
        // when initialize runs again.
        restApi = appState.getRestApi("OPI-NL");
    }

    /**
     * Creates the SDK payment service once and reuses it; the two methods below do the same for
     * the terminal and token services.
     */
    private void initialisePaymentService() {
        if (null == paymentService) {
            paymentService = new eu.elnerex.mapi.api.PaymentService();
        }
    }

    private void initTerminalService() {
        if (null == terminalService) {
            terminalService = new eu.elnerex.mapi.api.TerminalService();
        }
    }

    private void initialiseTokenService() {
        if (null == tokenService) {
            tokenService = new eu.elnerex.mapi.api.TokenService();
        }
    }


}
