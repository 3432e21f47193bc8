package com.evvador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.logs.UserLog;

import java.util.List;

/**
 * Operators offered at log in (ChooseLogDialog): one row per operator, with his name.
 */
public class ChooseLogAdapter extends ArrayAdapter<UserLog> {

    public ChooseLogAdapter(Context context, List<UserLog> logs) {
        super(context, 0, logs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_item_icon_text, parent, false);
        ImageView imageView = row.findViewById(R.id.imageView1);
        imageView.setImageResource(R.drawable.ic_action_client);
        TextView name = row.findViewById(android.R.id.text2);
        name.setText(getItem(position).getFullName());
        return row;
    }
}
