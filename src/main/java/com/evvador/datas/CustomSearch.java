package com.evvador.datas;

import android.content.Context;

import com.evvador.R;
import com.evvador.dialogs.MyListDialog;

import java.util.ArrayList;

/**
 * A search in the ticket history: what the typed text is looked for as. The type is the index of
 * the kind: 0 ticket number, 1 invoice number, 2 amount, 3 client name, 4 table number.
 */
public class CustomSearch {
    private static final int[] LABELS = {R.string.ticket, R.string.invoice, R.string.amount, R.string.client, R.string.table};
    private static final int TYPE_CLIENT_NAME = 3;

    private final int type;
    private final String query;

    public CustomSearch(int type, String query) {
        this.type = type;
        this.query = query;
    }

    /**
     * The kinds the text can be searched as, in type order so that a position is a type: every
     * kind for a number, the client name only for other text.
     */
    public static ArrayList<MyListDialog.MyListOption> getChoices(Context context, String query) {
        ArrayList<MyListDialog.MyListOption> choices = new ArrayList<>();
        boolean number = query != null && query.trim().matches("\\d+([.,]\\d+)?");
        for (int type = 0; type < LABELS.length; type++) {
            if (number || type == TYPE_CLIENT_NAME) {
                choices.add(new MyListDialog.MyListOption(type, getTypeText(context, type, query), null, null));
            }
        }
        return choices;
    }

    /** "Ticket : 42" */
    public static String getTypeText(Context context, int type, String query) {
        return context.getString(LABELS[type]) + " : " + query;
    }

    public int getType() {
        return type;
    }

    public String getQuery() {
        return query;
    }
}
