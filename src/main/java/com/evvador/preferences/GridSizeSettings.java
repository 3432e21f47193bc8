package com.evvador.preferences;

import android.content.Context;

import com.evvador.R;

/**
 * Column counts of the grids: the products (GRID_PRODUCT_SIZE, set with the volume keys on the
 * order screen, else the screen's grid_products) and the tile grids (grid_items).
 */
public class GridSizeSettings {

    public static int getColumns(Context ctx) {
        int byDefault = ctx.getResources().getInteger(R.integer.grid_products);
        try {
            return Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.GRID_PRODUCT_SIZE, String.valueOf(byDefault)));
        } catch (NumberFormatException e) {
            return byDefault;
        }
    }

    public static int getTPEColumns(Context ctx) {
        return ctx.getResources().getInteger(R.integer.grid_items);
    }
}
