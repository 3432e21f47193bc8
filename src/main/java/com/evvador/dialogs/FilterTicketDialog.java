/*
 * Builds a vertical form of three spinners filled from the local database and a number-only
 * service field. Each spinner keeps a list of ids in step with the names it shows, so the selected
 * position gives the id directly. The positive button calls onValid without closing the dialog,
 * and the subclass reads the four getters there; the negative button just closes it.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.utility.MyApplication;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * More filters of the ticket history: a sale method, a payment mean, an operator and a service
 * number. Each reads 0 when not chosen, which the ticket query takes as no filter.
 */
public abstract class FilterTicketDialog extends MyDialog {

    private final Spinner saleMethods;
    private final Spinner paymentMeans;
    private final Spinner operators;
    private final TextInputEditText service;
    /**
     * Parallel to the names in saleMethods: index i of both lists is the same sale method, with
     * the "all" entry at index 0 once spinner() has run.
     */
    private final ArrayList<Long> saleMethodIds = new ArrayList<>();
    private final ArrayList<Long> paymentMeanIds = new ArrayList<>();
    private final ArrayList<Long> operatorIds = new ArrayList<>();

    public FilterTicketDialog(Fragment fragment) {
        // requireContext throws if the fragment is not attached, so the dialog must be built from
        // an attached fragment.
        super(fragment.requireContext(), new LinearLayout(fragment.requireContext()));
        Context ctx = fragment.requireContext();
        LinearLayout layout = (LinearLayout) getView();
        layout.setOrientation(LinearLayout.VERTICAL);

        // Each spinner gets its own fresh list because spinner() prepends to it and the adapter
        // keeps showing it.
        ArrayList<String> names = new ArrayList<>();
        for (SaleMethod saleMethod : MyApplication.getInstance().getDatabase().saleMethodHelper.getAll(0)) {
            saleMethodIds.add(saleMethod.getId());
            names.add(saleMethod.getName());
        }
        // For sale methods A (id 5) and B (id 9), this leaves names [all, A, B] and ids [0, 5, 9];
        // choosing position 2 makes getSaleMethod return 9.
        saleMethods = spinner(ctx, layout, R.string.sale_method, names, saleMethodIds);

        names = new ArrayList<>();
        for (PaymentMean paymentMean : MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false)) {
            paymentMeanIds.add(paymentMean.getId());
            names.add(paymentMean.getName());
        }
        paymentMeans = spinner(ctx, layout, R.string.payment_means, names, paymentMeanIds);

        names = new ArrayList<>();
        for (UserLog operator : MyApplication.getInstance().getDatabase().logHelper.get()) {
            operatorIds.add(operator.getId());
            names.add(operator.getFullName());
        }
        operators = spinner(ctx, layout, R.string.users, names, operatorIds);

        TextInputLayout serviceLayout = new TextInputLayout(ctx);
        serviceLayout.setHint(ctx.getString(R.string.service));
        service = new TextInputEditText(serviceLayout.getContext());
        // The keyboard offers digits only, but the field can still be left empty, which getService
        // handles.
        service.setInputType(InputType.TYPE_CLASS_NUMBER);
        serviceLayout.addView(service);
        layout.addView(serviceLayout);

        setNegativeListener(v -> dismiss());
        // Validating does not dismiss; the subclass closes the dialog in onValid when it is done.
        setPositiveListener(v -> onValid());
    }

    /**
     * A spinner whose first entry, "all", stands for no filter: ids gets 0 in front.
     */
    private static Spinner spinner(Context ctx, LinearLayout layout, int prompt, ArrayList<String> names, ArrayList<Long> ids) {
        // Both lists get their entry at index 0 together, shifting every real entry by one so
        // positions stay aligned; adding to only one would give every choice the wrong id.
        names.add(0, ctx.getString(prompt) + " : " + ctx.getString(R.string.all));
        ids.add(0, 0L);
        Spinner spinner = new Spinner(ctx);
        spinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, names));
        layout.addView(spinner);
        return spinner;
    }

    public long getSaleMethod() {
        // The "all" entry means the list is never empty, so the spinner starts on position 0 and
        // this returns 0 until the user picks something.
        return saleMethodIds.get(saleMethods.getSelectedItemPosition());
    }

    public long getPaymentMean() {
        return paymentMeanIds.get(paymentMeans.getSelectedItemPosition());
    }

    public long getOperator() {
        return operatorIds.get(operators.getSelectedItemPosition());
    }

    public int getService() {
        try {
            // "12" gives 12; an empty field, or digits beyond the int range such as "99999999999",
            // throw and fall back to 0.
            return Integer.parseInt(service.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Called on each tap of the positive button, while the dialog is still open.
     */
    public abstract void onValid();
}
