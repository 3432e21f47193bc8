package com.evvador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.datas.payment.PaymentMean;
import com.evvador.tools.Tools;
import com.google.android.material.button.MaterialButton;

/**
 * The preset amounts of a payment mean (bank notes, voucher values), one button each, in the
 * payment mean dialog. The dialog reads the clicks through ItemClickSupport.
 */
public class PaymentMeanValuesAdapter extends RecyclerView.Adapter<PaymentMeanValuesAdapter.ViewHolder> {

    private final Context ctx;
    private final PaymentMean paymentMean;

    public PaymentMeanValuesAdapter(Context ctx, PaymentMean paymentMean) {
        this.ctx = ctx;
        this.paymentMean = paymentMean;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MaterialButton button = new MaterialButton(ctx);
        // The button lets the click through to the row, where ItemClickSupport listens.
        button.setClickable(false);
        button.setFocusable(false);
        return new ViewHolder(button);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.button.setText(Tools.roundDecimals(ctx, paymentMean.getValues().get(position)));
    }

    @Override
    public int getItemCount() {
        return paymentMean.getValues().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MaterialButton button;

        ViewHolder(View v) {
            super(v);
            button = (MaterialButton) v;
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
