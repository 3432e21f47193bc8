package com.evvador.dialogs;

import android.content.Context;
import android.view.View;

import com.evvador.R;
import com.evvador.database.StockModelHelper;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.stock.StockModel;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

/**
 * Asked when a service opens and the stock is kept on this till: the saved stock model whose
 * quantities become the current stock. Back keeps the current stock. With no model saved, the
 * service goes on at once.
 */
public abstract class LoadStockDialog extends MyListDialog {

    private final ArrayList<StockModel> models;

    public LoadStockDialog(Context ctx) {
        this(ctx, MyApplication.getInstance().getDatabase().stockModelHelper.get());
    }

    private LoadStockDialog(Context ctx, ArrayList<StockModel> models) {
        super(ctx, options(models));
        this.models = models;
        setTitle(R.string.new_stock);
        setPositiveVisibility(View.GONE);
        setNegativeListener(v -> {
            dismiss();
            onValid();
        });
        if (models.isEmpty())
            onValid();
        else
            show();
    }

    private static ArrayList<MyListOption> options(ArrayList<StockModel> models) {
        ArrayList<MyListOption> options = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            options.add(new MyListOption(i, models.get(i).getName(), null, null));
        }
        return options;
    }

    @Override
    public void onListItemClick(int id) {
        StockModelHelper stockModelHelper = MyApplication.getInstance().getDatabase().stockModelHelper;
        stockModelHelper.deleteCurrent();
        stockModelHelper.insert(stockModelHelper.getDetail(models.get(id).getId()));
        dismiss();
        onValid();
    }

    @Override
    public void onListItemClick(ListDialogItem item) {
    }

    public abstract void onValid();
}
