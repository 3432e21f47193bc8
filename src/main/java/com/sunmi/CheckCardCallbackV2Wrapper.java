/*
 * Each card-check callback overridden here has an empty body, so a subclass can override only the
 * events it needs and the others are ignored.
 */
package com.sunmi;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

public class CheckCardCallbackV2Wrapper extends CheckCardCallbackV2.Stub {
    @Override
    public void findMagCard(Bundle bundle) throws RemoteException {

    }

    @Override
    public void findICCard(String s) throws RemoteException {

    }

    @Override
    public void findRFCard(String s) throws RemoteException {

    }

    /**
     * Errors reported here, with code and message, are dropped silently unless a subclass
     * overrides this.
     */
    @Override
    public void onError(int i, String s) throws RemoteException {

    }

    @Override
    public void findICCardEx(Bundle bundle) throws RemoteException {

    }

    @Override
    public void findRFCardEx(Bundle bundle) throws RemoteException {

    }

    @Override
    public void onErrorEx(Bundle bundle) throws RemoteException {

    }


}
