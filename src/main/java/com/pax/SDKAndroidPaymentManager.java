package com.pax;

import com.evvador.datas.payment.Movement;

/**
 * Callbacks for a transaction outcome; only onPayed receives the recorded movement.
 */
@Deprecated
public abstract class SDKAndroidPaymentManager {

    public static final String TAG = "SDKAndroidPaymentManager";

    /**
     * Quand la transaction a échoué
     */
    public abstract void onFailed();

    /**
     * Quand la transaction a réussi
     */
    public abstract void onPayed(Movement movement);
}
