package com.evvador.dialogs;

import android.content.Context;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Orderable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.stock.StockDetail;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

/**
 * What the till knows of a product at a long tap in the grid: its price for the note's sale
 * method and, with the stock option, the stock left once this note is counted.
 */
public class ProductStateDialog extends MyDialog {

    public ProductStateDialog(Orderable orderable, NoteTicket noteTicket, Context ctx) {
        super(ctx, new TextView(ctx));
        setTitle(orderable.getShortName());
        setNegativeVisibility(android.view.View.GONE);
        setPositiveListener(v -> dismiss());

        StringBuilder text = new StringBuilder();
        text.append(ctx.getString(R.string.price)).append(" : ")
                .append(Tools.roundDecimals(ctx, orderable.getBasePrice()))
                .append(MerchantAccount.Companion.getInstance().getCurrency().getSymbol());
        if (MerchantAccount.Companion.getInstance().hasStockOption()) {
            StockDetail stock = MyApplication.getInstance().getDatabase().stockModelHelper.getStockForProduct(orderable.getId(), noteTicket, noteTicket != null);
            text.append('\n').append(ctx.getString(R.string.state_stock)).append(" : ");
            if (stock == null) text.append('-');
            else if (stock.getQuantity() <= 0) text.append(ctx.getString(R.string.out_of_stock));
            else text.append(Tools.round(stock.getQuantity(), 3));
        }
        TextView textView = (TextView) getView();
        textView.setPadding(32, 16, 32, 16);
        textView.setText(text);
    }
}
