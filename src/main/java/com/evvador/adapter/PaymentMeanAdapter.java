/*
 * Shows the payment means that can be picked, one row each, with the uppercased name, a
 * circle-cropped image loaded through Glide, and an optional second line. For the client-account
 * mean with a client set, that line shows the client's account text. For any other mean with a
 * conversion factor other than 1, it shows the stored total divided by that factor. The short
 * constructor passes a total of 0, which turns the converted amount off.
 */
package com.evvador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evvador.R;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.tools.Tools;

import java.util.ArrayList;

public class PaymentMeanAdapter extends RecyclerView.Adapter<PaymentMeanAdapter.ViewHolder> {
    public static final String TAG = "PaymentMeanAdapter";
    private final Context ctx;
    private final ArrayList<PaymentMean> list;
    private final PaymentAdapterContext paymentAdapterContext;
    /**
     * The amount to convert for each mean; 0 hides conversions.
     */
    private final float total;
    /**
     * setClient stores the new client without notifying, so rows show it only after they are
     * rebound.
     */
    private Client client;

    public PaymentMeanAdapter(Context ctx, Client client, ArrayList<PaymentMean> list, PaymentAdapterContext paymentAdapterContext) {
        this(ctx, client, list, 0, paymentAdapterContext);
    }


    public PaymentMeanAdapter(Context ctx, Client client, ArrayList<PaymentMean> list, float total, PaymentAdapterContext paymentAdapterContext) {
        this.ctx = ctx;
        this.list = list;
        this.client = client;
        this.total = total;
        this.paymentAdapterContext = paymentAdapterContext;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public ArrayList<PaymentMean> getList() {
        return list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_datas_payment_mean, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reset first because holders are recycled; the second line stays hidden unless a branch
        // below shows it.
        holder.textView2.setVisibility(View.GONE);
        holder.textView.setText(list.get(position).getName().toUpperCase());

        Glide.with(ctx)
                .load(list.get(position).getRessource())
                .apply(RequestOptions.circleCropTransform())
                .format(DecodeFormat.PREFER_ARGB_8888).transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imageView);

        if (list.get(position).getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT && client != null) {
            holder.textView2.setVisibility(View.VISIBLE);
            holder.textView2.setText(client.getAccountText(ctx));
        } else {
            // For example, a total of 50 with factor 2 shows 25.0 under the mean's name.
            if (list.get(position).getConversion() != 1 && this.total != 0) {
                holder.textView2.setVisibility(View.VISIBLE);
                holder.textView2.setText(String.valueOf(Tools.round(this.total / list.get(position).getConversion(), 2)));
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public enum PaymentAdapterContext {
        MODE_ORDER,
        MODE_ADVANCE_PAYMENT,
        MODE_GIFT_CHECK,
        MODE_CREDIT,
    }


    /**
     * Binds the layout's text1 and text2 views and the image view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;
        private final TextView textView2;
        private final ImageView imageView;

        public ViewHolder(View convertView) {
            super(convertView);
            textView = convertView.findViewById(android.R.id.text1);
            textView2 = convertView.findViewById(android.R.id.text2);
            imageView = convertView.findViewById(R.id.imageView1);
        }
    }

}
