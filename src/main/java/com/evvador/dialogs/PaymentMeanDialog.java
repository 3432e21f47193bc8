/*
 * Lets the user enter one payment for a payment mean: the amount, quantity, tips, comment and
 * optional mail or phone, or a tap on a preset value. The constructor shows or hides parts of the
 * layout from the mean's id, local preferences and the client, and fills the fields from the
 * movement and amount. The mean's conversion rate is applied in both directions. The Done key, a
 * preset tap and the positive button all lead to onValidButton, which writes the fields into the
 * shared movement, dismisses the dialog and offers the payment to CreditCardPaymentManager. When
 * the manager does not take it, the amount is stored directly and the subclass's onValid is
 * called. The negative button calls onRemove with the position, then dismisses.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.PaymentMeanValuesAdapter;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.velrelin.PaymentResult;
import com.velrelin.RunnableArg;

import java.util.Iterator;

public abstract class PaymentMeanDialog extends MyDialog {

    public static final String TAG = "PaymentMeanDialog";
    protected Activity context;
    protected RecyclerView recyclerViewValues;
    protected EditText editText, editTextQty;
    protected EditText edit_text_mail, edit_text_comment, edit_text_phone;
    protected LinearLayout linear_layout_extras, linear_layout_comment;
    protected LinearLayout valuesLayout;
    protected LinearLayout linearLayoutPayer;
    private final Spinner spinnerPayer;
    private final ImageView removePayerView;
    protected EditText tipsEditText;
    protected LinearLayout containerTips;
    protected Client client;
    protected long idNote;
    /**
     * The movement being edited; onValidButton writes quantity, comment, tips and, on the direct
     * path, the amount into it before it is passed to onValid.
     */
    protected Movement payment;
    protected boolean editing;

    protected PaymentMeanDialog(final Activity context, final long id_note, final Client client, @NonNull final Movement payment, final float amount, final int position) {
        this(context, id_note, client, payment, amount, position, true);
    }

    protected PaymentMeanDialog(final Activity context, final long id_note, final Client client, @NonNull final Movement payment, final float amount, final int position, boolean enableChangeQty) {
        super(context, View.inflate(context, R.layout.payment_dialog, null), R.string.valid, R.string.delete, R.string.action_cancel);
        setTitle(payment.getPaymentMean().getName());
        this.context = context;
        this.client = client;
        this.idNote = id_note;
        recyclerViewValues = (RecyclerView) getView().findViewById(R.id.gridView1);
        editText = (EditText) getView().findViewById(R.id.editText1);
        editTextQty = getView().findViewById(R.id.edit_text_qty);

        this.edit_text_mail = (EditText) getView().findViewById(R.id.edit_text_mail);
        this.edit_text_comment = (EditText) getView().findViewById(R.id.edit_text_comment);
        this.edit_text_phone = (EditText) getView().findViewById(R.id.edit_text_phone);
        this.linear_layout_extras = (LinearLayout) getView().findViewById(R.id.linear_layout_extras);
        this.linear_layout_comment = (LinearLayout) getView().findViewById(R.id.linear_layout_comment);
        this.valuesLayout = (LinearLayout) getView().findViewById(R.id.valuesLayout);
        this.linearLayoutPayer = (LinearLayout) findViewById(R.id.layoutPayer);
        this.spinnerPayer = (Spinner) findViewById(R.id.spinnerPayer);
        this.removePayerView = (ImageView) findViewById(R.id.deletePayer);
        this.tipsEditText = (EditText) findViewById(R.id.tips_edit_text);
        this.tipsEditText.setText("0");
        this.containerTips = (LinearLayout) findViewById(R.id.container_tips);
        this.payment = payment;
        // A negative position means a new payment, so editing is false; zero or more marks an
        // existing one and is passed on to onValid.
        editing = position >= 0;

        linear_layout_extras.setVisibility(View.GONE);
        // The comment row is made visible for every mean whose id is not in this list of cash,
        // asset and card-like means.
        if (!(payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASH
                || payment.getPaymentMean().getId() == MovementConstant.CONSTANT_ASSET
                || payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CARD
                || payment.getPaymentMean().getId() == MovementConstant.CONSTANT_SUMUP
                || payment.getPaymentMean().getId() == MovementConstant.CONSTANT_AMERICAN_EXPRESS
                || payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CARTE_RESTAURANT
                || payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CARTE_DEJEUNER_CALEDONIEN
                || payment.getPaymentMean().getId() == MovementConstant.CONSTANT_DINERS_CLUB))
            linear_layout_comment.setVisibility(View.VISIBLE);

        containerTips.setVisibility(View.GONE);
        // Tips need the preference on. For a tips-enabled mean they show only when the card
        // manager does not handle tips itself. For any other mean they need a positive id and
        // either a country outside France and DOM-TOM or debug mode.
        if (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.PREFERENCE_ENABLE_TIPS, LocalPreferenceConstant.PREFERENCE_ENABLE_TIPS.getBooleanDefaultValue())) {
            if (PaymentMean.isTipsEnabled(payment.getPaymentMean().getId())) {
                if (!CreditCardPaymentManager.isHandleTips(context))
                    containerTips.setVisibility(View.VISIBLE);
            } else if (payment.getPaymentMean().getId() > 0 && (!Country.Companion.isFranceAndDomTom() || Debug.debug)) {
                containerTips.setVisibility(View.VISIBLE);
            }
        }

        if (payment.getPaymentMean().getId() == MovementConstant.CONSTANT_SUMUP)
            linear_layout_extras.setVisibility(View.VISIBLE);

        // Both preferences default to false, so the mail and phone rows stay hidden unless they
        // are turned on.
        boolean handle_cb_sms = LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.HANDLE_CB_SMS, false),
                handle_cb_mail = LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.HANDLE_CB_MAIL, false);

        findViewById(R.id.linear_layout_mail).setVisibility(handle_cb_mail ? View.VISIBLE : View.GONE);
        findViewById(R.id.linear_layout_phone).setVisibility(handle_cb_sms ? View.VISIBLE : View.GONE);

        // When a client is given, its mail and mobile must be non-null, since isEmpty is called on
        // them; only non-empty values are prefilled.
        if (client != null) {
            if (!client.getMail().isEmpty())
                edit_text_mail.setText(client.getMail());

            if (!client.getMobile().isEmpty())
                edit_text_phone.setText(client.getMobile());
        }

        if (payment.getPaymentMean().getValues().isEmpty())
            valuesLayout.setVisibility(View.GONE);

        // The flag is narrowed here, so the client-account and SumUp means never allow the
        // quantity to change, whichever constructor is used.
        enableChangeQty = enableChangeQty && payment.getPaymentMean().getId() != MovementConstant.CONSTANT_CLIENT_ACCOUNT && payment.getPaymentMean().getId() != MovementConstant.CONSTANT_SUMUP;
        editTextQty.setEnabled(enableChangeQty);
        float shownAmount;
        // A negative amount is shown without its sign, and the quantity is shown negated. For
        // example, amount -12.5 with quantity -1 shows 12.5 and 1.
        if (amount >= 0) {
            editTextQty.setText(String.valueOf(payment.getQuantity()));
            shownAmount = amount;
        } else {
            editTextQty.setText(String.valueOf(-payment.getQuantity()));
            shownAmount = -amount;
        }
        float num_mean = shownAmount;
        // The field shows the amount in the mean's own unit, rounded to two decimals. For example,
        // 20 with conversion 4 shows 5.0. A conversion of 0 or 1 leaves the amount unchanged.
        if (payment.getPaymentMean().getConversion() != 0 && payment.getPaymentMean().getConversion() != 1)
            num_mean = Tools.round(num_mean / payment.getPaymentMean().getConversion(), 2);
        editText.setText(String.valueOf(num_mean));
        editText.selectAll();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewValues.setLayoutManager(layoutManager);
        recyclerViewValues.setAdapter(new PaymentMeanValuesAdapter(context, payment.getPaymentMean()));
        // Done validates the typed amount. Every exception is caught here, including a bad
        // quantity or tips field or a failure inside onValidButton, and each one gives the same
        // toast.
        editText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                try {
                    onValidButton(Float.parseFloat(editText.getText().toString()));
                } catch (Exception e) {
                    Toast.makeText(context.getApplicationContext(), R.string.error_incorrect_amount, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        });
        // Tapping a preset value validates that value directly and ignores the amount typed in the
        // field; a quantity or tips that does not parse only shows a toast.
        ItemClickSupport.addTo(recyclerViewValues).setOnItemClickListener((recyclerView, valuePosition, itemView) -> {
            try {
                onValidButton(payment.getPaymentMean().getValues().get(valuePosition));
            } catch (NumberFormatException e) {
                Toast.makeText(context.getApplicationContext(), R.string.error_incorrect_amount, Toast.LENGTH_SHORT).show();
            }
        });
        // Only a NumberFormatException shows a toast; any other exception raised by validation is
        // just logged.
        this.setPositiveListener(view -> {
            try {
                onValidButton(Float.parseFloat(editText.getText().toString()));
            } catch (NumberFormatException e) {
                Debug.e(TAG, "NumberFormatException", e);
                Toast.makeText(context.getApplicationContext(), R.string.error_incorrect_amount, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Debug.e(TAG, "Exception", e);
                e.printStackTrace();
            }
        });
        // The negative button removes the payment at the constructor's position through the
        // subclass, so for a new payment it receives the negative position.
        setNegativeListener(view -> onCancelDialog(position));
    }

    public LinearLayout getLinearLayoutPayer() {
        return linearLayoutPayer;
    }

    public Spinner getSpinnerPayer() {
        return spinnerPayer;
    }

    public ImageView getRemovePayerView() {
        return removePayerView;
    }

    /**
     * Calls onRemove before dismiss.
     */
    private void onCancelDialog(final int position) {
        onRemove(position);
        dismiss();
    }

    public abstract void onValid(@NonNull final Movement payment, boolean editing);

    public abstract void onRemove(final int position);

    public void setNeutralButton(final Object o) {
        super.setNeutralButton("", o);
    }

    /**
     * Direct path, used when no terminal took the payment. The unit value rounded to two decimals
     * becomes the movement amount. A zero amount skips onValid, and since the dialog is already
     * dismissed, nothing is recorded.
     */
    private void encaissementCash(final float v) {
        payment.setAmount(Tools.round(v, 2));
        if (payment.getAmount() != 0)
            onValid(payment, editing);
    }

    /**
     * Writes the value as given, rounded to two decimals; no conversion division is applied,
     * unlike the constructor.
     */
    public void setAmount(final float v) {
        editText.setText(String.valueOf(Tools.round(v, 2)));
    }

    private void onValidButton(float value) {
        // The limit applies to the value as entered in the mean's unit, before conversion, and the
        // dialog stays open.
        if (value > 100000000) {
            AlertView.showError(R.string.error_entry, context);
            return;
        }

        // Converts back from the mean's unit: an entered 5 with conversion 4 becomes 20.0.
        if (payment.getPaymentMean().getConversion() != 0 && payment.getPaymentMean().getConversion() != 1)
            value = Tools.round(value * payment.getPaymentMean().getConversion(), 2);

        // Quantity and tips are read from their fields; the constructor starts tips at "0". A
        // field that does not parse throws before the dialog closes, so it stays open.
        payment.setQuantity(Integer.parseInt(editTextQty.getText().toString()));
        payment.setComment(edit_text_comment.getText().toString());
        float tips = Float.parseFloat(tipsEditText.getText().toString());
        payment.setTips(tips);
        // The dialog closes before the payment is attempted, so a later terminal failure or a zero
        // amount leaves no dialog open.
        dismiss();

        // The amount sent is the unit value times the quantity, for example 20 × 2 = 40, with the
        // tips passed separately.
        final PaymentParams paymentParams = new PaymentParams(payment.getPaymentMean(), value * payment.getQuantity(), idNote, payment.getServiceDate(), payment.getDate(), payment.getDocument(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), tips);
        paymentParams.setMail(edit_text_mail.getText().toString());
        paymentParams.setPhone(edit_text_phone.getText().toString());

        // The boolean tells whether the manager took the payment. When it did, the outcome arrives
        // through these callbacks: only a success with code 0 reaches onValid, while cancelled and
        // failed do nothing.
        boolean useTerminal = CreditCardPaymentManager.getInstance().execute(context, paymentParams, new RunnableArg() {
            @Override
            public void success(PaymentResult payment) {
                if (payment != null && payment.getCode() == 0) {
                    // Only the first movement returned by the terminal is validated
                    Iterator<Movement> iterator = payment.getMovements().iterator();
                    if (iterator.hasNext())
                        onValid(iterator.next(), PaymentMeanDialog.this.editing);
                }
            }

            @Override
            public void cancelled(PaymentResult payment) {
            }

            @Override
            public void failed(PaymentResult payment) {
            }
        });

        // When no terminal handles the payment, the movement amount is set to the unit value,
        // without the quantity.
        if (!useTerminal) {
            Debug.d(TAG, "Encaissement standard");
            encaissementCash(value);
        }
    }
}
