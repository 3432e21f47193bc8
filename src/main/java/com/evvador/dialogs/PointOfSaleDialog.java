/*
 * Builds a dialog that lists points of sale grouped under their establishments, parsed from the
 * "list" array of an API response. Each entry carries an establishment object and its own id and
 * name. Groups are kept in the order their establishment names are first seen, and an expandable
 * list adapter reads them by position. Tapping a point of sale stores it in the static selected
 * field, dismisses the dialog and calls the subclass's onSelected. getSinglePos lets a caller find
 * out whether there is only one choice and pre-fills selected.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PointOfSaleDialog extends MyDialog {

    /**
     * Static, so the choice is shared by every instance; it is set by a child click or by
     * getSinglePos.
     */
    public static PointOfSale selected;

    private ExpandableListView expListView;
    private List<String> establishments;
    /**
     * Keyed by establishment name, and every name in establishments has an entry here, so the
     * adapter can look groups up by position without null checks.
     */
    private Map<String, List<PointOfSale>> pointsOfSaleCollections;

    public PointOfSaleDialog(Context context, JSONObject apiResponse) {
        super(context, View.inflate(context, R.layout.point_of_sale_dialog,null));
        setTitle(R.string.choose_pos);
        setPositiveVisibility(View.GONE);
        setNegativeVisibility(View.GONE);

        this.establishments = new ArrayList<>();
        this.pointsOfSaleCollections = new LinkedHashMap<>();

        // A malformed entry stops parsing, but the entries read before it stay in the list.
        try {
            JSONArray pointOfSalesArray = apiResponse.getJSONArray("list");
            Debug.d("MyDialog", "pointOfSalesArray " + pointOfSalesArray.toString());

            for(int i = 0; i < pointOfSalesArray.length(); i++) {
                // Each element is re-parsed from its string form into a fresh JSONObject.
                JSONObject pointOfSaleObj = new JSONObject(pointOfSalesArray.get(i).toString());

                JSONObject establishmentObject = pointOfSaleObj.getJSONObject("establishment");
                Establishment establishment = new Establishment(establishmentObject.getLong("id"), establishmentObject.getString("name"));

                // Grouping is by name, not id: two establishments with the same name merge into
                // one group.
                if(!establishments.contains(establishment.name)) {
                    establishments.add(establishment.name);
                }

                if(!pointsOfSaleCollections.containsKey(establishment.name)) {
                    pointsOfSaleCollections.put(establishment.name, new ArrayList<PointOfSale>());
                }

                pointsOfSaleCollections.get(establishment.name).add(new PointOfSale(pointOfSaleObj.getLong("id"), pointOfSaleObj.getString("name")));
            }

        } catch (JSONException e) {
            Debug.e("MyDialog", "JSONException " + e.getMessage());
        }

        final ExpandableListAdapter expListAdapter = new ExpandableListAdapter(context);

        expListView = (ExpandableListView) getView().findViewById(R.id.pointsOfSaleList);
        expListView.setAdapter(expListAdapter);
        // Every child click is consumed; when a child is found, the dialog is dismissed before
        // onSelected runs.
        expListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            selected = (PointOfSale) expListAdapter.getChild(groupPosition, childPosition);
            if (selected == null)
                return true;

            Debug.d("MyDialog", "selected id = " + selected.id);
            Debug.d("MyDialog", "selected name = " + selected.name);
            dismiss();
            onSelected();
            return true;
        });
    }

    /**
     * Returns true only when there is exactly one point of sale in total. As a side effect,
     * selected becomes the single entry of the last establishment that has exactly one. For
     * example, A with one and B with one gives a total of 2, so it returns false, yet selected is
     * set to B's entry.
     */
    public boolean getSinglePos() {
        int counter = 0;
        for(String establishment : establishments) {
            counter += pointsOfSaleCollections.get(establishment).size();
            if(pointsOfSaleCollections.get(establishment).size() == 1) {
                selected = pointsOfSaleCollections.get(establishment).get(0);
            }
        }

        return counter == 1;
    }

    public abstract void onSelected();

    class ExpandableListAdapter extends BaseExpandableListAdapter {

        private Context context;

        public ExpandableListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Indexes into establishments first, so the group position must be below
            // getGroupCount.
            return pointsOfSaleCollections.get(establishments.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; the adapter still reports them as stable, and the data is
            // not changed after construction.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            View row = view;
            PointOfSale pointOfSale = (PointOfSale) getChild(groupPosition, childPosition);

            if( row == null ) {
                row = View.inflate(context, R.layout.point_of_sale_item, null);
            }

            TextView text = row.findViewById(R.id.pointOfSale);
            text.setText(pointOfSale.toString());

            return row;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return pointsOfSaleCollections.get(establishments.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return establishments.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return establishments.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            View row = view;
            Object establishment = getGroup(groupPosition);

            if( row == null ) {
                row = View.inflate(context, R.layout.point_of_sale_item, null);
            }

            TextView text = row.findViewById(R.id.pointOfSale);
            text.setTypeface(null, Typeface.BOLD);
            text.setText(establishment.toString());

            return row;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    public static class Establishment {

        public long id;
        public String name;
        public List<PointOfSale> pointOfSales;

        public Establishment(long id, String name) {
            this.id = id;
            this.name = name;
            this.pointOfSales = new ArrayList<>();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class PointOfSale {

        public long id;
        public String name;

        public PointOfSale(long id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
