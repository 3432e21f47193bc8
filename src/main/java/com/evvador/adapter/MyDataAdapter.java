package com.evvador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.MyDataMenu;

import java.util.List;

/**
 * Spinner of "my data" entries (the business activities of AskInformationsDialog): icon and title,
 * the same row open and closed.
 */
public class MyDataAdapter extends ArrayAdapter<MyDataMenu> {

    public MyDataAdapter(Context context, List<MyDataMenu> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_item_icon_text, parent, false);
        MyDataMenu item = getItem(position);
        ((ImageView) row.findViewById(R.id.imageView1)).setImageDrawable(item.getImg());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getTitle());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
