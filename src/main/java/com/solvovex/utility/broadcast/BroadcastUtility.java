package com.solvovex.utility.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvovex.CoinAcceptor;
import com.solvovex.utility.cash.Denomination;

import java.util.ArrayList;

/**
 * Waits for the denominations the machine refuses once it confirmed a change of them (the
 * broadcast com.solvovex.PieceToBan, with the list under "List") and gives them to the
 * CoinAcceptor.
 */
public class BroadcastUtility extends BroadcastReceiver {

    public static final String ACTION = "com.solvovex.PieceToBan";

    private final CoinAcceptor coinAcceptor;

    public BroadcastUtility(Context ctx, CoinAcceptor coinAcceptor) {
        this.coinAcceptor = coinAcceptor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<Denomination> banned = intent.getParcelableArrayListExtra("List");
        if (banned != null) {
            coinAcceptor.setListPieceToBan(banned);
        }
    }
}
