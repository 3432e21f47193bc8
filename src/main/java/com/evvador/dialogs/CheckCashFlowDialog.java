/*
 * Runs a cash flow check before validation: each payment mean's movements are listed with an
 * automatic-output checkbox, and the neutral button opens the cash drawer. On validation, every
 * checked payment mean with a nonzero cash fund difference becomes a bank movement passed to
 * onValid. The constructor reads the bank list once and keeps it alongside the bank spinner. The
 * positive listener relies on MovementDisplayManager having built its row views in the same order
 * as getAllForCashflow returns payment means. Subclasses supply onValid, which is called after the
 * dialog is dismissed.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.Bank;
import com.evvador.datas.MovementType;
import com.evvador.datas.Service;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.manager.MovementDisplayManager;
import com.evvador.manager.PermissionManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public abstract class CheckCashFlowDialog extends MyDialog {


    public static final String TAG = "CheckCashFlowDialog";

    public CheckCashFlowDialog(Activity context, final Service service) {
        super(context, View.inflate(context, R.layout.dialog_cashflow, null), R.string.valid, R.string.back, R.string.cash_drawer);
        setTitle(R.string.cashflow_check);
        setButtonsVertical();
        final LinearLayout linearlayoutMovements = getView().findViewById(R.id.linearlayoutMovements);
        LinearLayout linearLayoutAssocied = getView().findViewById(R.id.linearLayoutAssocied);
        cashflowAssociedSpinner = getView().findViewById(R.id.cashflowAssociedSpinner);

        LinearLayout linearLayoutTop = getView().findViewById(R.id.linearLayoutTop);

        // The top section appears only when the cash fund is enabled.
        if (!CashFundHelper.isEnable(context)) {
            linearLayoutTop.setVisibility(View.GONE);
        } else {
            linearLayoutTop.setVisibility(View.VISIBLE);
        }

        linearLayoutAssocied.setVisibility(View.GONE);
        // With no accountant bank, the spinner section stays hidden and bank movements are created
        // without a bank.
        banks = MyApplication.getInstance().getDatabase().accountantBankHelper.get();
        if (!banks.isEmpty()) {
            linearLayoutAssocied.setVisibility(View.VISIBLE);
            ArrayAdapter<Bank> bAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, banks);
            cashflowAssociedSpinner.setAdapter(bAdapter);
        }

        final MovementDisplayManager movementDisplayManager = new MovementDisplayManager();
        movementDisplayManager.displayMovements(context, linearlayoutMovements, true);

        setNeutralVisibility(View.VISIBLE);
        // 33: permission required to open the cash drawer manually
        setNeutralListener(v -> PermissionManager.ifPermission(context, 33, true, () ->  PrintServiceManager.Companion.getInstance().startService(
                context.getApplicationContext(), PrintService::cashDrawerManual)));
        setNegativeListener(v -> dismiss());
        setPositiveListener(view -> {

            final ArrayList<PaymentMean> paymentMeans = new MovementDisplayManager().getAllForCashflow(context);
            ArrayList<Movement> movements = new ArrayList<>();
            // Row i is paired with payment mean i, so both lists must have the same length and
            // order.
            for (int i = 0; i < movementDisplayManager.getViews().size(); i++) {
                final CheckBox checkBox = movementDisplayManager.getViews().get(i).findViewById(R.id.checkBoxforAutomaticOutput);
                // The checkbox choice is saved for every payment mean, checked or not, before any
                // movement is built.
                CashFundHelper.setAutomaticOutput(context, paymentMeans.get(i).getId(), checkBox.isChecked());

                if(checkBox.isChecked()) {
                    float diff = MyApplication.getInstance().getDatabase().cashFundHelper.diff(context, paymentMeans.get(i).getId(), 0);
                    // A zero difference produces no movement, so an empty list can reach onValid.
                    if(diff != 0) {
                        Movement bankMovement = new Movement(2, 1, paymentMeans.get(i),
                                diff, Tools.now(), service.getDate(), context.getString(R.string.automatic_output_bank), MyApplication.getInstance().getUserLogManager().
                                getLoggedOperatorID(), null);
                        bankMovement.setType(MovementType.MOVEMENT_BANK);
                        if (!banks.isEmpty()) {
                            // The spinner position indexes banks directly because the spinner
                            // adapter wraps this same list.
                            bankMovement.setBank(banks.get(cashflowAssociedSpinner.getSelectedItemPosition()).getId());
                        }
                        movements.add(bankMovement);
                    }
                }

            }
            // dismiss runs before onValid, so the subclass receives the movements with the dialog
            // already closed.
            dismiss();
            onValid(movements);
        });

    }

    private final Spinner cashflowAssociedSpinner;
    private final ArrayList<Bank> banks;

    public abstract void onValid(ArrayList<Movement> movements);

}
