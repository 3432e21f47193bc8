package com.evvador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    /**
     * The empty default list is replaced by the constructor's list, which is used as is, without a
     * copy.
     */
    private List<Category> categories = new ArrayList<>();
    private Context context;
    private ListView sections;

    public CategoryAdapter(Context c, List<Category> options, ListView entries) {
        this.context = c;
        this.sections = entries;
        this.categories = options;
    }

    public int getCount() {
        return categories.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row view is reused when given. A new one is inflated only when none is passed
        // in.
        if (v == null) {
            v = View.inflate(context, R.layout.adapter_item_category, null);
        }

        TextView requirementTV = (TextView) v.findViewById(R.id.adapter_category_entry);
        TextView nameTV = (TextView) v.findViewById(R.id.adapter_category_name);
        TextView selectedTV = (TextView) v.findViewById(R.id.adapter_category_selected);

        nameTV.setText(categories.get(position).getName());

        // The count is the size of the category's product list. For example, three products gives
        // "3 " followed by the label.
        selectedTV.setText(categories.get(position).getProducts().size() + " " + context.getString(R.string.selected_products));

        int requirement = categories.get(position).getMaxQuantity();

        // For example, a maximum of 5 reads as the label, then " : 5".
        String requirementString = context.getString(R.string.maximum_entry) + " : " + requirement;
        requirementTV.setText(requirementString);

        return v;
    }
}
