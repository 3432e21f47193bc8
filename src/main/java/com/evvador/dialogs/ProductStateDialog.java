package com.evvador.dialogs;

import android.content.Context;

import com.evvador.datas.NoteTicket;
import com.evvador.datas.Orderable;

/**
 * The stock state of a product long-pressed on the order screen: its stock, what the waiting
 * notes hold of it and its stock history, as ProductHistoryStockDialog shows them.
 */
public class ProductStateDialog extends ProductHistoryStockDialog {

    public ProductStateDialog(Orderable orderable, NoteTicket noteTicket, Context ctx) {
        super(ctx, orderable.getId());
    }
}
