/*
 * Holds the state of a coin acceptor setup screen for Android data binding: connection status, an
 * IP string and the selected acceptor model. Each setter calls notifyPropertyChanged with the
 * matching generated BR id so bound views refresh.
 */
package com.evvador.datas;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.evvador.BR;
import com.solvovex.utility.CoinAcceptorModel;

public class SolvovexBind extends BaseObservable {

    private boolean connected;
    private String ip;
    private CoinAcceptorModel modelToSave;

    /**
     * Starts disconnected, with an empty IP and a fixed default model.
     */
    public SolvovexBind() {
        connected = false;
        ip = "";
        modelToSave = CoinAcceptorModel.GLORY_CI10;
    }

    @Bindable
    public String getIp() {
        return ip;
    }

    /**
     * Notifies observers on every call, even when the new value equals the old one.
     */
    public void setIp(String ip) {
        this.ip = ip;
        notifyPropertyChanged(BR.ip);
    }

    @Bindable
    public CoinAcceptorModel getModelToSave() {
        return modelToSave;
    }

    public void setModelToSave(CoinAcceptorModel modelToSave) {
        this.modelToSave = modelToSave;
        notifyPropertyChanged(BR.modelToSave);
    }

    @Bindable
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        notifyPropertyChanged(BR.connected);
    }
}
