/*
 * Records one manual cash movement, either money going out or coming in, and then reports it. The
 * user picks a direction, a movement type, a payment mean and, for bank or provider types, an
 * associated bank or provider, and types the amount and comment through prompt dialogs. validate()
 * checks the input and copies it into fields, then calls insert(). For the cash payment mean it
 * first goes through checkCashflow(), which calls insert() only if the balance stays at zero or
 * above. After a successful insert, onInserted() prints the report, resets the form and shows a
 * summary with a reprint option.
 */
package com.evvador.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.activities.CashFlowActivity;
import com.evvador.asynctask.multipos.GetCashflowTask;
import com.evvador.asynctask.multipos.InsertMovementTask;
import com.evvador.datas.Bank;
import com.evvador.datas.CashFlowReport;
import com.evvador.datas.MovementType;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.MovementDisplayManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class AddMovementFragment extends Fragment {

    public static final String TAG = "AddMovementFragment";
    /**
     * Entries for the type spinner; its selected position indexes whichever of these lists matches
     * the current direction.
     */
    private ArrayList<MovementType> movementTypeInput, movementTypeOutput;
    private ArrayList<PaymentMean> paymentMeans;
    private Spinner cashflowTypeSpinner, cashflowActionSpinner, cashflowPaymentMeanSpinner, cashflowAssociedSpinner;
    private Button cashflowValidButton;
    private EditText cashFlowValueEdiText, cashFlowCommentEdiText;
    /**
     * These fields are set together in validate() and read by insert(), which may run only after
     * the asynchronous balance check returns.
     */
    private boolean output;
    private TextView textViewAssocied;
    private LinearLayout linearLayoutAssocied;
    private List<Client> providers;
    private ArrayList<Bank> banks;
    private PaymentMean paymentMean;
    private String comment;
    private int type;
    private float value;
    private CashFlowActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_movement, container, false);
        activity = (CashFlowActivity) getActivity();

        cashflowAssociedSpinner = rootView.findViewById(R.id.cashflowAssociedSpinner);
        cashflowPaymentMeanSpinner = rootView.findViewById(R.id.cashflowPaymentMeanSpinner);

        cashflowTypeSpinner = rootView.findViewById(R.id.cashflowTypeSpinner);
        textViewAssocied = rootView.findViewById(R.id.textViewAssocied);
        cashflowValidButton = rootView.findViewById(R.id.cashflowValidButton);
        cashFlowValueEdiText = rootView.findViewById(R.id.cashFlowValueEdiText);
        cashFlowCommentEdiText = rootView.findViewById(R.id.cashFlowCommentEdiText);
        linearLayoutAssocied = rootView.findViewById(R.id.linearLayoutAssocied);

        // Position 0 means output and position 1 means input; every direction test in this class
        // compares the position with 0.
        final String[] values = {getString(R.string.cashflow_output), getString(R.string.cashflow_input)};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, values);
        cashflowActionSpinner = rootView.findViewById(R.id.cashflowActionSpinner);
        cashflowActionSpinner.setAdapter(spinnerArrayAdapter);

        banks = new ArrayList<>();
        providers = MyApplication.getInstance().getDatabase().clientHelper.getProviders();
        // A provider with id -99 is put at index 0, so the provider spinner starts on the default
        // supplier; insert() attaches no client when the chosen id is not above 0.
        Client noProvider = new Client(-99L, 0, Client.CATEGORY_ENTITY, true, "", "", getString(R.string.default_supplier), "", "", "", "", "",
                "", "", null, "", "");
        providers.add(0, noProvider);
        // Replaces the empty list created above with the banks from the database.
        banks = MyApplication.getInstance().getDatabase().accountantBankHelper.get();

        movementTypeInput = new ArrayList<>();
        movementTypeInput.add(new MovementType(MovementType.MOVEMENT_BANK, getString(R.string.movement_input_bank)));
        movementTypeInput.add(new MovementType(MovementType.MOVEMENT_DEFAULT, getString(R.string.movement_other)));

        movementTypeOutput = new ArrayList<>();
        movementTypeOutput.add(new MovementType(MovementType.MOVEMENT_BANK, getString(R.string.movement_output_bank)));
        movementTypeOutput.add(new MovementType(MovementType.MOVEMENT_PROVIDER, getString(R.string.movement_output_provider)));
        movementTypeOutput.add(new MovementType(MovementType.MOVEMENT_DEFAULT, getString(R.string.movement_other)));

        cashflowActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each direction change reloads the payment means and swaps the type adapter.
                // validate() reads paymentMeans, so it depends on this listener having run.
                paymentMeans = new MovementDisplayManager().getAllForCashflow(activity);

                // The output list has three entries and the input list has two, so the same
                // position can mean different types. For example, position 1 is provider for an
                // output but "other" for an input.
                ArrayAdapter<MovementType> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, cashflowActionSpinner.getSelectedItemPosition() == 0 ? movementTypeOutput : movementTypeInput);

                ArrayAdapter<PaymentMean> spinnerPaymentMeanArrayAdapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, paymentMeans);

                cashflowPaymentMeanSpinner.setAdapter(spinnerPaymentMeanArrayAdapter);
                cashflowTypeSpinner.setAdapter(spinnerArrayAdapter);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cashflowTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The associated row is hidden first, so it shows only for a bank or provider type
                // whose list is not empty.
                linearLayoutAssocied.setVisibility(View.GONE);

                int type = getTypeMovement();

                if (type == MovementType.MOVEMENT_BANK) {
                    textViewAssocied.setText(getString(R.string.associed_bank));
                    // With no banks the row stays hidden, and insert() attaches no bank either.
                    if (!banks.isEmpty()) {

                        linearLayoutAssocied.setVisibility(View.VISIBLE);

                        ArrayAdapter<Bank> spinnerBankArrayAdapter = new ArrayAdapter<>(getActivity(),
                                android.R.layout.simple_spinner_dropdown_item, banks);

                        cashflowAssociedSpinner.setAdapter(spinnerBankArrayAdapter);
                    }

                } else if (type == MovementType.MOVEMENT_PROVIDER) {
                    textViewAssocied.setText(getString(R.string.associed_provider));
                    // This list always holds at least the placeholder added in onCreateView, so
                    // the branch is always taken.
                    if (!providers.isEmpty()) {
                        ArrayAdapter<Client> spinnerProviderArrayAdapter = new ArrayAdapter<>(getActivity(),
                                android.R.layout.simple_spinner_dropdown_item, providers);

                        cashflowAssociedSpinner.setAdapter(spinnerProviderArrayAdapter);

                        linearLayoutAssocied.setVisibility(View.VISIBLE);
                    }

                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cashflowValidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });

        cashFlowValueEdiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForAmount();
            }
        });

        cashFlowCommentEdiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForComment();
            }
        });

        return rootView;
    }

    /**
     * Opens a decimal numeric prompt prefilled with the current amount text and writes the entered
     * text back into the field.
     */
    public void askForAmount() {
        // ask for the amount
        PromptDialog promptDialog = new PromptDialog(getActivity(), R.string.quick_selection_amount, cashFlowValueEdiText.getText().toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 0) {
            @Override
            public boolean onOkClicked(String input, boolean isChecked) {
                // On complete call dialog method
                cashFlowValueEdiText.setText(input);
                return true;
            }
        };
        promptDialog.show();
    }

    /**
     * Same as askForAmount but for free text, filling the comment field.
     */
    public void askForComment() {
        // ask for the comment
        PromptDialog promptDialog = new PromptDialog(getActivity(), R.string.comment, cashFlowCommentEdiText.getText().toString(), InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(String input, boolean isChecked) {
                // On complete call dialog method
                cashFlowCommentEdiText.setText(input);
                return true;
            }
        };
        promptDialog.show();
    }

    /**
     * Turns the two spinner positions into a MovementType id, picking the output or input list by
     * the direction spinner's position.
     */
    private int getTypeMovement() {

        int type = 0;

        if (cashflowActionSpinner.getSelectedItemPosition() == 0) { // sortie
            type = this.movementTypeOutput.get(cashflowTypeSpinner.getSelectedItemPosition()).getId();
        } else {
            type = this.movementTypeInput.get(cashflowTypeSpinner.getSelectedItemPosition()).getId();
        }

        return type;

    }

    /**
     * If the amount is empty it reopens the amount prompt, and if the comment is empty it reopens
     * the comment prompt; either case returns without an error. Only a parsed value above zero
     * goes on. Zero, a negative number or unparsable text falls through to the error_entry alert.
     */
    private void validate() {

        output = cashflowActionSpinner.getSelectedItemPosition() == 0;
        type = getTypeMovement();
        paymentMean = paymentMeans.get(cashflowPaymentMeanSpinner.getSelectedItemPosition());

        value = 0;
        comment = cashFlowCommentEdiText.getText().toString().trim();

        String valueString = cashFlowValueEdiText.getText().toString();

        if (valueString.isEmpty()) {
            askForAmount();
            return;
        }

        if (comment.isEmpty()) {
            askForComment();
            return;
        }

        // validate value
        try {
            value = Float.parseFloat(valueString);
            if (value > 0) {

                // Outputs are stored as negative sums; for example, an output of "12.5" becomes
                // -12.5.
                if (output)
                    value = -value;

                // this payment mean needs a balance check before insertion
                if (paymentMean.getId() == MovementConstant.CONSTANT_CASH) {
                    checkCashflow(paymentMean.getId(), value);
                } else {
                    insert();
                }
                return;
            }
        } catch (NumberFormatException e) {
            Debug.e(TAG, "NumberFormatException : " + e.getMessage());
        }

        AlertView.showError(R.string.error_entry, getActivity());

    }

    /**
     * Fetches the movement history for the payment mean and treats the first item's sold value as
     * the current balance. With a balance of 50, a value of -80 gives -30, which shows
     * alert_no_cashflow and inserts nothing, while a value of -30 gives 20 and inserts. A failed
     * fetch neither inserts nor shows a message.
     */
    private void checkCashflow(long id_payment_mean, float value_tested) {

        new GetCashflowTask() {
            @Override
            public void onSuccess(ArrayList<MovementDisplayManager.MovementDisplayItem> movementListHistory) {
                MovementDisplayManager.MovementDisplayItem lastMovement = movementListHistory.get(0);
                float lastValue = lastMovement.getSold();

                if ((lastValue + value_tested) < 0) {
                    AlertView.showError(R.string.alert_no_cashflow, getActivity());
                    return;
                }

                insert();
            }

            @Override
            public void onError(String message) {
            }
        }.launch(activity, id_payment_mean);
    }

    /**
     * Builds the report around a Movement made from the fields set in validate(), using the
     * service date and the logged operator. The report's id, old value and new value are
     * overwritten in onSuccess with those returned by the insert task.
     */
    private void insert() {

        CashFlowReport report = new CashFlowReport(-99L, 0, 0, output, new Movement(2, 1, paymentMean, value, Tools.now(),
                CashFlowActivity.service.getDate(), comment, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null));

        report.getPayment().setType(type);

        // The bank is taken by the associated spinner's position. A provider is attached only when
        // the chosen provider's id is above 0, so the default supplier entry records no client.
        if (type == MovementType.MOVEMENT_BANK && !banks.isEmpty()) {
            report.getPayment().setBank(banks.get(cashflowAssociedSpinner.getSelectedItemPosition()).getId());
        } else if (type == MovementType.MOVEMENT_PROVIDER && !providers.isEmpty()
                && providers.get(cashflowAssociedSpinner.getSelectedItemPosition()).getId() > 0) {
            report.getPayment().setClient(providers.get(cashflowAssociedSpinner.getSelectedItemPosition()).getId());
        }

        new InsertMovementTask(null) {
            @Override
            public void onSuccess(Movement movement, float oldValue, float newValue) {
                report.setId(movement.getId());
                report.setOldValue(oldValue);
                report.setNewValue(newValue);

                onInserted(report);
            }

            @Override
            public void onError() {
                AlertView.showError(R.string.error_retry, getActivity());
            }
        }.launch(activity, -99L, report.getPayment(), true);
    }

    /**
     * Starts printing the report, resets the form and builds a summary of old balance, payment
     * mean and amount, comment, provider if any, and new balance, each followed by the currency
     * code. If the payment mean allows it, the cash drawer is also triggered. In the final dialog,
     * valid does nothing and print sends the report to the printer again.
     */
    private void onInserted(CashFlowReport cashFlowReport) {

        PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), service -> service.cashFlowReport(cashFlowReport));

        initialize();
        StringBuilder alertMessage = new StringBuilder();

        alertMessage.append(getString(R.string.cashflow_old) + " : " + Tools.roundDecimals(getActivity(), cashFlowReport.getOldValue()) + MerchantAccount.Companion.getInstance().currency.getCode());
        alertMessage.append("\n\n");
        // Math.abs shows outputs without their minus sign.
        alertMessage.append(cashFlowReport.getPayment().getPaymentMean().getName() + " : " + Tools.roundDecimals(getActivity(), Math.abs(cashFlowReport.getPayment().getSum())) + MerchantAccount.Companion.getInstance().currency.getCode());
        alertMessage.append("\n");
        alertMessage.append(cashFlowReport.getPayment().getComment());
        alertMessage.append("\n");
        if (cashFlowReport.getPayment().getClient() > 0) {
            // The provider is looked up again by the stored client id, and nothing is added if the
            // lookup returns null.
            Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(cashFlowReport.getPayment().getClient());
            if (client != null) {
                alertMessage.append(client.toString());
                alertMessage.append("\n");
            }
        }

        alertMessage.append("\n");
        alertMessage.append(getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(getActivity(), cashFlowReport.getNewValue()) + MerchantAccount.Companion.getInstance().currency.getCode());

        if (cashFlowReport.getPayment().getPaymentMean().canTriggerCashDrawer())
            PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), service -> service.cashDrawerAutomatic());

        AlertView.confirmAlert(R.string.valid, R.string.print, getString(R.string.operation_success) + " - " + cashFlowReport.getSequenceID(), alertMessage.toString(), getActivity(),
                () -> null,
                () -> {
                    // print
                    PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), service -> service.cashFlowReport(cashFlowReport));
                    return null;
                });

    }

    /**
     * Resets the activity, moves the spinners back to their first entries (output, first type,
     * first payment mean) and clears both texts. The next validate() will therefore prompt for the
     * amount and comment again.
     */
    public void initialize() {
        activity.initialize();
        cashflowTypeSpinner.setSelection(0);
        cashflowActionSpinner.setSelection(0);
        cashflowPaymentMeanSpinner.setSelection(0);
        cashFlowValueEdiText.setText("");
        cashFlowCommentEdiText.setText("");
    }

}
