package com.evvador.fragments.devices.glory;

import android.content.Context;

import com.solvovex.dialog.DialogParametersCoinAcceptor;
import com.solvovex.utility.CoinAcceptorModel;

/**
 * Edits the address (host or host:port) and model of the SOAP cash machine on its settings
 * screen.
 */
public class IpAddressDialog extends DialogParametersCoinAcceptor {

    private final EditGloryConfigurationFragment fragment;

    public IpAddressDialog(EditGloryConfigurationFragment fragment, Context context, String ip, CoinAcceptorModel model) {
        super(context, ip, model);
        this.fragment = fragment;
    }

    @Override
    public void onValid(String ip, CoinAcceptorModel model) {
        fragment.getSolvovexBind().setIp(ip.trim());
        fragment.getSolvovexBind().setModelToSave(model);
        dismiss();
    }
}
