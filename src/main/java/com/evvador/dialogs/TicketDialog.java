package com.evvador.dialogs;

import android.content.Context;

import com.evvador.datas.NoteTicket;

/**
 * A ticket of the history, shown as it was printed: lines, VAT, payments, client.
 */
public class TicketDialog extends ScInvoiceDialog {

    public TicketDialog(Context ctx, NoteTicket ticket) {
        super(ctx, ticket);
    }
}
