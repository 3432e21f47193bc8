/*
 * Confirmation dialog that, on confirm, asks the application's current coin acceptor to reset.
 * When there is no acceptor, or on cancel, nothing happens.
 */
package com.evvador.fragments.devices.glory;

import android.content.Context;

import com.evvador.R;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.utility.MyApplication;
import com.solvovex.CoinAcceptor;

/**
 * Confirms resetting the cash machine.
 */
public class ResetAcceptorDialog extends ConfirmDialog {

    private final EditGloryConfigurationFragment fragment;

    public ResetAcceptorDialog(EditGloryConfigurationFragment fragment, String message, Context ctx) {
        super(R.string.valid, R.string.action_cancel, ctx.getString(R.string.coin_acceptor), message, ctx);
        this.fragment = fragment;
    }

    @Override
    public void onValid() {
        CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor(fragment.requireActivity());
        // Unlike LogoutDialog, this leaves the controller and the bind's connected state
        // unchanged.
        if (coinAcceptor != null) {
            coinAcceptor.resetCoinAcceptor();
        }
    }

    @Override
    public void onCancel() {
    }
}
