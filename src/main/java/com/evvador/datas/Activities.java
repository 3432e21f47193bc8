/*
 * Builds a fresh list of the nine business activities an account may pick, on each call. Each
 * entry is a MyDataMenu carrying its kind, a label read from the context's string resources and an
 * icon. The list keeps the order of the additions.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.R;

import java.util.ArrayList;

/**
 * The business activities an account can declare (restaurant, bakery...), for the first
 * registration of a till.
 */
public class Activities {

    public static ArrayList<MyDataMenu> getActivities(Context context) {
        // A new list is made on each call, so a caller may reorder or filter it without affecting
        // what other calls return.
        ArrayList<MyDataMenu> activities = new ArrayList<>();
        activities.add(new MyDataMenu(context, MyDataMenu.DataMenuItemActivities.ACTIVITY_RESTAURANT, context.getString(R.string.activity_restaurant), R.drawable.ic_action_fiatware));
        activities.add(new MyDataMenu(context, MyDataMenu.DataMenuItemActivities.ACTIVITY_FASTFOOD, context.getString(R.string.activity_fastfood), R.drawable.ic_action_food_truck));
        activities.add(new MyDataMenu(context, MyDataMenu.DataMenuItemActivities.ACTIVITY_FLORIST, context.getString(R.string.activity_florist), R.drawable.ic_action_florist));
        activities.add(new MyDataMenu(context, MyDataMenu.DataMenuItemActivities.ACTIVITY_BAKERY, context.getString(R.string.activity_bakery), R.drawable.ic_action_bakery));
        activities.add(new MyDataMenu(context, MyDataMenu.DataMenuItemActivities.ACTIVITY_RETAIL, context.getString(R.string.activity_retail), R.drawable.ic_action_shopping_basket));
        activities.add(new MyDataMenu(context, MyDataMenu.DataMenuItemActivities.ACTIVITY_STORE, context.getString(R.string.activity_store), R.drawable.ic_action_store));
        activities.add(new MyDataMenu(context, MyDataMenu.DataMenuItemActivities.ACTIVITY_BAR, context.getString(R.string.activity_bar), R.drawable.ic_action_bar));
        activities.add(new MyDataMenu(context, MyDataMenu.DataMenuItemActivities.ACTIVITY_HAIRSTYLE, context.getString(R.string.activity_hairstyle), R.drawable.ic_action_cut));
        // Beauty reuses the store icon, so the store and beauty entries differ only by their kind
        // and label.
        activities.add(new MyDataMenu(context, MyDataMenu.DataMenuItemActivities.ACTIVITY_BEAUTY, context.getString(R.string.activity_beauty), R.drawable.ic_action_store));
        return activities;
    }
}
