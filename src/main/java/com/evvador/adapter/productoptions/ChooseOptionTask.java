package com.evvador.adapter.productoptions;

import android.content.Context;

import com.evvador.datas.OrderDetail;
import com.evvador.dialogs.productoptions.ChooseProductOptionDialog;

/**
 * Opens the option chooser of a product picked inside a menu, limited to what its category may
 * still take. Each validated product (and each one added through "valid and new") goes into the
 * menu through the grid's selection interface.
 */
public class ChooseOptionTask {

    public ChooseOptionTask(OrderDetail newDetail, int maxQty, MenuProductGridAdapter adapter, Context ctx) {
        // The dialog loads the options itself and shows, or validates at once when there is none.
        new ChooseProductOptionDialog(ctx, newDetail, false, maxQty) {
            @Override
            public void onValid(boolean update, OrderDetail item) {
                adapter.getMenuSelectionInterface().onSelect(item);
            }

            @Override
            public void onNext(int quantity, OrderDetail item) {
                new ChooseOptionTask(item, maxQty - quantity, adapter, ctx);
            }
        };
    }
}
