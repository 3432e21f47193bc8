package com.evvador.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvador.R;
import com.evvador.activities.EditStockActivity;
import com.evvador.activities.HomeActivity;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;

import java.util.ArrayList;

/**
 * The stock kept on the till itself (STOCK_GESTION), for accounts without the back office's stock
 * option, and its menu.
 */
public class StockUtility {

    private final Activity activity;

    public StockUtility(Activity activity) {
        this.activity = activity;
    }

    /**
     * Local stock is on when set, held by the licence, and the stock isn't kept by the back office.
     */
    public static boolean isEnabledLocal(Context ctx) {
        return LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.STOCK_GESTION, false)
                && LicenceManager.hasStockMangement(ctx)
                && !MerchantAccount.Companion.getInstance().hasStockOption();
    }

    /**
     * Whether the stock to load is asked for at each service opening.
     */
    public static boolean isAskEachService(Context ctx) {
        return LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.STOCK_GESTION_SERVICE, false);
    }

    /**
     * The stock menu: state of stock, new stock model, stock input, stock output.
     */
    public void displayMenu() {
        if (!LicenceManager.hasStockMangement(activity)) {
            new LicenceRestrictedDialog(activity, R.string.restriction).show();
            return;
        }
        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_STOCK_STATE, activity.getString(R.string.state_stock), null, null));
        options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_STOCK_INVENTORY, activity.getString(R.string.new_stock), null, null));
        options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_STOCK_INPUT, activity.getString(R.string.stock_input), null, null));
        options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_STOCK_OUPUT, activity.getString(R.string.stock_output), null, null));
        new MyListDialog(activity, options) {
            @Override
            public void onListItemClick(int id) {
            }

            @Override
            public void onListItemClick(ListDialogItem item) {
                if (item == ListDialogItem.CONTEXT_STOCK_STATE)
                    HomeActivity.launchStateStock(activity);
                else if (item == ListDialogItem.CONTEXT_STOCK_INVENTORY)
                    editStock(0);
                else if (item == ListDialogItem.CONTEXT_STOCK_INPUT)
                    editStock(1);
                else if (item == ListDialogItem.CONTEXT_STOCK_OUPUT)
                    editStock(2);
            }
        }.show();
    }

    private void editStock(int editMode) {
        Intent intent = new Intent(activity, EditStockActivity.class);
        intent.putExtra("EDIT_MODE", editMode);
        activity.startActivity(intent);
    }
}
