package com.evvador.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * A row of TicketAdapter: one waiting note or ticket. The light row (tagged "light", for the
 * compact home lists) shows the table, the number and the amount only; views it lacks are null.
 */
public class TicketViewHolder extends RecyclerView.ViewHolder {

    public final MaterialToolbar toolbar;
    public final TextView client, comment, amount, payment, hour, id, detail, saleMethod;
    public final View kitchenFrame;
    public final boolean lightMode;
    public final TextView reversalState, synchronizedState;
    public final TextView tableInformation, peopleInformation;
    public final View tableInformationSection, peopleInformationSection;
    public final ImageView adapter_image_log;
    public final TextView adapter_text_log;

    public TicketViewHolder(Activity activity, View v) {
        super(v);
        lightMode = "light".equals(v.getTag());
        toolbar = v.findViewById(R.id.toolbar);
        client = v.findViewById(R.id.note_client);
        comment = v.findViewById(R.id.note_comment);
        amount = v.findViewById(R.id.note_amount);
        payment = v.findViewById(R.id.note_payment);
        hour = v.findViewById(R.id.note_hour);
        id = v.findViewById(R.id.id_note);
        detail = v.findViewById(R.id.note_detail);
        saleMethod = v.findViewById(R.id.note_sale_method);
        kitchenFrame = v.findViewById(R.id.kitchenFrame);
        reversalState = v.findViewById(R.id.reversal_state);
        synchronizedState = v.findViewById(R.id.synchronized_state);
        tableInformation = v.findViewById(R.id.note_table);
        tableInformationSection = v.findViewById(R.id.note_table_section);
        peopleInformation = v.findViewById(R.id.note_people);
        peopleInformationSection = v.findViewById(R.id.note_people_section);
        adapter_image_log = v.findViewById(R.id.adapter_image_log);
        adapter_text_log = v.findViewById(R.id.adapter_text_log);
    }
}
