/*
 * Parses a 13-character scale barcode into a product, looked up by the id in its digits, and a
 * weighted quantity derived from the price encoded after the id. Callers run analyze first, then
 * read getOrderable and getQtyDecimal.
 */
package com.evvador.datas.scans;

import android.content.Context;

import com.evvador.datas.Orderable;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class BalanceScan {

	/**
	 * Divisor applied to decoded scale prices when the SCALES_CONVERT_EUROS preference is on; the
	 * QR scanners reuse it.
	 */
	public static float FRANC_EURO_CONVERT = 6.55957f;

    private Orderable orderable;

    private final String sequence;
    private float qtyDecimal;
    private final long saleMethod;

    public static String TAG = "BalanceScan";


    public BalanceScan(String sequence, long saleMethod) {
        this.sequence = sequence;
        this.saleMethod = saleMethod;
    }

    /**
     * Characters 2 to 6 give the id and 7 to 11 the price in minor units; the first two characters
     * and the last one are not read. Example with 2 decimals: "2100042012507" gives id 42 and
     * price 12.50, so a base price of 5.00 yields quantity 2.5. Sequences of any other length
     * leave the fields untouched.
     */
    public void analyze(Context context) {
        if (sequence.length() == 13) {
            try {
                long _id = Integer.parseInt(sequence.substring(2, 7));
                float price = (float) (Float.parseFloat(sequence.substring(7, 12)) / Math.pow(10, MyApplication.getDecimals()));
                LocalPreferenceManager preferenceManager = LocalPreferenceManager.getInstance(context);
                if (preferenceManager.getBoolean(LocalPreferenceConstant.SCALES_CONVERT_EUROS, false)) {
					price /= FRANC_EURO_CONVERT;
                }

                orderable = null;
                if (_id > 0) {
                    Debug.d(TAG, "id = " + _id);
                    orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderableByAccountID(_id, saleMethod);
                }
                if (orderable != null) {
                    Debug.d(TAG, "id = " + _id + " / price = " + price);
                    AnalyticsManager.INSTANCE.addCustomAnalytic(context, "ean13_barcode", "scales");

                    this.qtyDecimal = 1;
                    // With no positive base price, the scanned price becomes the base price and
                    // the quantity stays 1.
                    if (orderable.getBasePrice() > 0) {
                        this.qtyDecimal = Tools.round(price / orderable.getBasePrice(), 4);
                    } else {
                        orderable.setBasePrice(price);
                    }

                }
            } catch (NumberFormatException e) {
                Debug.e(TAG, "NumberFormatException", e);
            }
        }
    }


    //GETTERS
    public Orderable getOrderable() {
        return orderable;
    }

    public float getQtyDecimal() {
        return qtyDecimal;
    }
}
