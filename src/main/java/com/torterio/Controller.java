/*
 * sendRequest copies the parameters into a TransactionRequest, takes its frame, and gives exchange
 * to Observable.fromCallable; the completion lambda runs whatever Runnable exchange returned.
 * exchange talks to the terminal through ECRServiceIO, and answer turns the reply into one Result
 * call: payment, cancel or error. Each exception is caught in exchange and returned as an error
 * Runnable rather than thrown, so the completion side only has to run it.
 */
package com.torterio;

import android.content.Context;

import com.evvador.asynctask.coroutines.Observable;
import com.torterio.domain.ECR_DEFINE;
import com.torterio.domain.Tag;
import com.torterio.io.ConnectionException;
import com.torterio.io.ECRServiceIO;
import com.torterio.io.TransactionException;
import com.torterio.utility.ConcertModel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Map;

/**
 * Runs one Concert transaction: builds the request frame from the parameters, exchanges it with
 * the terminal off the main thread, and reports the answer to the Result on the main thread.
 */
public class Controller {

    /** Bounds the connection to the terminal, in milliseconds. */
    private static final int TIMEOUT = 10000;

    private final Context context;
    private final RequestParameters parameters;
    private final Result result;

    public Controller(Context context, RequestParameters parameters, Result result) {
        this.context = context;
        this.parameters = parameters;
        this.result = result;
    }

    /**
     * All models in declaration order, in a fixed-size list backed by the enum's values array.
     */
    public static List<ConcertModel> getModels() {
        return Arrays.asList(ConcertModel.values());
    }

    public void sendRequest() {
        final TransactionRequest request = new TransactionRequest();
        request.getAmount().setValue(String.valueOf(parameters.getAmount()));
        request.getCurrency().setValue(parameters.getCurrency());
        // A refund is sent as a credit ("1"), anything else as a debit ("0").
        request.getActionType().setValue(parameters.isRefund() ? ECR_DEFINE.ACTION_CREDIT : ECR_DEFINE.ACTION_DEBIT);
        request.getMail().setValue(parameters.getEmail());
        request.getPhoneNumber().setValue(parameters.getPhoneNumber());
        request.getPrivateField().setValue(parameters.getPrivateData());
        // The frame is built on the calling thread, so the background callable only captures this
        // string.
        final String frame = request.getFrameRequest();
        Observable.Companion.fromCallable(() -> exchange(frame), outcome -> {
            outcome.run();
            return null;
        });
    }

    /**
     * The call to make on the Result once the terminal has answered, or failed to.
     */
    private Runnable exchange(String frame) {
        final ECRServiceIO serviceIO = new ECRServiceIO(parameters.getIpAddress(), parameters.getPort(), frame, TIMEOUT, parameters.getModelTpe());
        try {
            serviceIO.run();
            return answer(serviceIO.getResultFrame());
        } catch (ConnectionException e) {
            return () -> result.error(e.getERROR_CONNECTION(), e.getMessage(context));
        } catch (TransactionException e) {
            return () -> result.error(e.getERROR_TRANSACTION(), e.getMessage(context));
        } catch (Exception e) {
            // Any other exception is reported under the transaction error code, with its own
            // message.
            final TransactionException error = new TransactionException(e.getMessage());
            return () -> result.error(error.getERROR_TRANSACTION(), error.getMessage(context));
        }
    }

    private Runnable answer(String frame) throws TransactionException {
        // A missing or empty reply becomes a TransactionException, which exchange reports as a
        // transaction error.
        if (frame == null || frame.isEmpty()) {
            throw new TransactionException("No answer from the terminal");
        }
        try {
            final Map<String, String> fields = Tag.fromFrame(frame);
            // Any status but "10", an absent AE included, ends as a cancel; "01" is a refusal.
            if (!ECR_DEFINE.STATUS_ACCEPTED.equals(fields.get(ECR_DEFINE.ECR_TAG.AE.name()))) {
                return result::cancel;
            }
            final String currency = fields.containsKey(ECR_DEFINE.ECR_TAG.CE.name()) ? fields.get(ECR_DEFINE.ECR_TAG.CE.name()) : parameters.getCurrency();
            // CB holds minor units: CB "1250" with currency "978" (two fraction digits) gives
            // 12.50.
            final float amount = new BigDecimal(fields.get(ECR_DEFINE.ECR_TAG.CB.name())).movePointLeft(fractionDigits(currency)).floatValue();
            return () -> result.payment(amount, fields.get(ECR_DEFINE.ECR_TAG.AA.name()), fields.get(ECR_DEFINE.ECR_TAG.AC.name()));
        } catch (RuntimeException e) {
            throw new TransactionException("Bad answer from the terminal: " + frame);
        }
    }

    /**
     * Amounts travel in minor units of the ISO 4217 currency with this numeric code (2 for an
     * unknown code).
     */
    private static int fractionDigits(String numericCode) {
        final int code = Integer.parseInt(numericCode);
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() == code) {
                // Currency.getDefaultFractionDigits gives -1 for pseudo-currencies, which is
                // raised to 0.
                return Math.max(currency.getDefaultFractionDigits(), 0);
            }
        }
        return 2;
    }
}
